/*
 * Tests that ArgumentParser fills positional arguments, options, flags, enum options and primitive
 * array options from string tokens. Also tests that it throws ParseException for command lines
 * that do not fit the command class.
 */
package IxriLin.Parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IxriLin.Annotation.ParsableArgument;
import IxriLin.Annotation.ParsableCommand;
import IxriLin.Annotation.ParsableFlag;
import IxriLin.Annotation.ParsableOption;
import IxriLin.Exception.ParseException;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

	public enum Color { RED, GREEN }

	@ParsableCommand
	public static class Copy {
		@ParsableArgument
		public String source;
		/**
		 * Lets target be omitted, so "in.txt" alone can fill the positionals.
		 */
		@ParsableArgument(defaultValue = "out.txt")
		public String target;
		@ParsableOption(name = { "-c", "--count" })
		public Integer count;
		@ParsableOption(name = { "--color" })
		public Color color = Color.RED;
		@ParsableFlag(name = { "-v" })
		public boolean verbose;
	}

	private static Copy parse(String... args) {
		return new ArgumentParser<>(Copy.class).parse(args);
	}

	@Test
	void fillsOneCommandLine() {
		// "in.txt" fills source, "--count=5" gives count the value 5 in inline form, and "-v" sets
		// verbose. "--color" with "GREEN" becomes Color.GREEN, while target falls back to
		// "out.txt".
		Copy copy = parse("in.txt", "--count=5", "-v", "--color", "GREEN");
		assertEquals("in.txt", copy.source);
		assertEquals("out.txt", copy.target);
		assertEquals(5, copy.count);
		assertTrue(copy.verbose);
		assertEquals(Color.GREEN, copy.color);
		assertEquals(5, parse("in.txt", "--count", "5").count);
	}

	@ParsableCommand
	public static class Sum {
		@ParsableOption(name = { "--nums" })
		public int[] nums = {};
	}

	@Test
	void fillsPrimitiveArrayOption() {
		// The single token "1,2,3" becomes the array {1, 2, 3}.
		assertArrayEquals(new int[] { 1, 2, 3 }, new ArgumentParser<>(Sum.class).parse(new String[] { "--nums", "1,2,3" }).nums);
	}

	@Test
	void refusesBadCommandLine() {
		// A third positional, "extra", has no field to fill.
		assertThrows(ParseException.class, () -> parse("in.txt", "b.txt", "extra", "-c", "5"));
		// Only source is given, and the test expects failure even though target has a default.
		assertThrows(ParseException.class, () -> parse("in.txt"));
		// The required source positional is missing.
		assertThrows(ParseException.class, () -> parse("-c", "5"));
		// "five" cannot become an Integer.
		assertThrows(ParseException.class, () -> parse("in.txt", "-c", "five"));
		// The option has no value after it.
		assertThrows(ParseException.class, () -> parse("in.txt", "-c"));
	}

	@Test
	void optionNameMatchesPrefixOfToken() {
		// The token "--counter" starts with "--count", and the test expects it to set count to 7.
		assertEquals(7, parse("in.txt", "--counter", "7").count);
	}

}
