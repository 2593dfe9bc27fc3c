/*
 * Parses the command line into one of the two subcommand classes of the group, then uses
 * reflection to print every public field of the resulting object with its value. A command line
 * that does not fit ends the program with status 1.
 */
import IxriLin.Annotation.CommandGroup;
import IxriLin.Annotation.ParsableArgument;
import IxriLin.Annotation.ParsableCommand;
import IxriLin.Annotation.ParsableFlag;
import IxriLin.Annotation.ParsableOption;
import IxriLin.Exception.ParseException;
import IxriLin.Parser.ArgumentGroupParser;

import java.lang.reflect.Field;

@CommandGroup(name = "example", description = "Greets or repeats a word.", subcommands = { Example.Greet.class, Example.Repeat.class })
public class Example {

	@ParsableCommand(commandName = "greet", description = "Greets someone.")
	public static class Greet {
		@ParsableArgument(help = "Who to greet")
		public String name;
		/**
		 * Has a default, so the second positional argument may be left out.
		 */
		@ParsableArgument(help = "The greeting", defaultValue = "Hello")
		public String greeting;
		@ParsableFlag(name = { "-l", "--loud" })
		public boolean loud;
	}

	@ParsableCommand(commandName = "repeat", description = "Repeats a word.")
	public static class Repeat {
		@ParsableArgument(help = "The word to repeat")
		public String word;
		@ParsableOption(name = { "-t", "--times" }, help = "How often")
		public int times = 1;
	}

	public static void main(String[] args) throws IllegalAccessException {
		try {
			// Object.class is passed because either Greet or Repeat may come back, so the fields
			// are read by reflection and not through a typed reference.
			Object command = new ArgumentGroupParser(Example.class).parse(args, Object.class);
			// Field.get can throw IllegalAccessException, which main declares instead of catching.
			for (Field field : command.getClass().getFields())
				System.out.println(field.getName() + " = " + field.get(command));
		} catch (ParseException e) {
			// Exits without printing the exception message.
			System.exit(1);
		}
	}

}
