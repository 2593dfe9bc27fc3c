/*
 * Checks that the group parser builds the subcommand named by the first token and throws
 * ParseException for an unknown name or an empty command line. Also checks that a parser for one
 * named command refuses a different command name.
 */
package IxriLin.Parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import IxriLin.Annotation.CommandGroup;
import IxriLin.Annotation.ParsableArgument;
import IxriLin.Annotation.ParsableCommand;
import IxriLin.Exception.ParseException;

import org.junit.jupiter.api.Test;

class ArgumentGroupParserTest {

	@ParsableCommand(commandName = "add")
	public static class Add {
		@ParsableArgument
		public String item;
	}

	@ParsableCommand(commandName = "remove")
	public static class Remove {
		@ParsableArgument
		public String item;
	}

	@CommandGroup(name = "list", subcommands = { Add.class, Remove.class })
	public static class List {
	}

	@Test
	void picksSubcommandByName() {
		ArgumentGroupParser parser = new ArgumentGroupParser(List.class);
		// "remove milk" selects Remove and fills its item with "milk". Passing Remove.class lets
		// the test read item without a cast.
		assertEquals("milk", parser.parse(new String[] { "remove", "milk" }, Remove.class).item);
		assertThrows(ParseException.class, () -> parser.parse(new String[] { "clear" }, Object.class));
		// With no tokens there is no name to pick a subcommand by.
		assertThrows(ParseException.class, () -> parser.parse(new String[0], Object.class));
	}

	@Test
	void namedCommandRefusesAnotherName() {
		// "remove" is not Add's command name, so the parse fails even though Remove would accept
		// it.
		assertThrows(ParseException.class, () -> new ArgumentParser<>(Add.class).parse(new String[] { "remove", "milk" }));
	}

}
