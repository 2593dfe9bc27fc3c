/*
 * Fills a fresh instance of a ParsableCommand-annotated class from command-line tokens by
 * reflection. parse builds one Parsable for each field whose first annotation is ParsableArgument,
 * ParsableOption or ParsableFlag. InternalParser then drops a leading command name and lets each
 * Parsable, in getDeclaredFields order, claim token indices in a shared consumed set. Options and
 * flags scan every unclaimed token, while arguments take an unclaimed token that does not start
 * with '-'. Values are converted by parseValue, and any token left unclaimed fails the parse.
 */
package IxriLin.Parser;

import IxriLin.Annotation.ParsableArgument;
import IxriLin.Annotation.ParsableCommand;
import IxriLin.Annotation.ParsableFlag;
import IxriLin.Annotation.ParsableOption;
import IxriLin.Exception.ParseException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A instance of the class is an object that can parse all command-line arguments of
 * a given command. The class given to this parser needs to have the
 * ParsableCommand annotation set. Positional Arguments, Options and Flags of a command
 * are recognized by this class and parsed accordingly.
 *
 * @param <Command> The Command-Class to instantiate
 */
public class ArgumentParser<Command> {

	/**
	 * Only the template is stored; every parse call builds a new instance, so one parser can be
	 * reused.
	 */
	private Class<Command> klass;

	/**
	 * For instantiating the ArgumentParser Class this constructor can be used.
	 * Whenever this object is used to parse a command, a instance of the klass of
	 * the actual command-line command is created and its fields are filled in.
	 *
	 * @param klass The class to use as template to parse command-line arguments
	 */
	public ArgumentParser(Class<Command> klass) {
		Objects.requireNonNull(klass);
		this.klass = klass;
	}

	public Command parse(String[] args) throws ParseException {
		try {
			// Retrieve the ParsableCommand annotation and create a new instance of the provided class
			ParsableCommand annotation = this.klass.getAnnotation(ParsableCommand.class);
			if (annotation == null)
				throw new IllegalArgumentException("Error: " + klass.toString() + " needs to have a `ParsableCommand` annotation!");

			// Needs an accessible no-argument constructor. Field initialisers matter: an option or
			// Boolean flag field still null after scanning is reported as missing, so a non-null
			// initial value makes it optional.
			Command instance = this.klass.getDeclaredConstructor().newInstance();

			ArrayList<Parsable> parsables = new ArrayList<Parsable>();
			for (Field field : this.klass.getDeclaredFields()) {

				if (field.getAnnotations().length == 0)
					continue;

				Parsable parsable = null;
				// Only the first annotation of a field is checked, so any other annotation placed
				// before the parsing one hides the field from the parser.
				if (field.getAnnotations()[0] instanceof ParsableArgument)
					parsable = Parsable.arg((ParsableArgument) field.getAnnotations()[0], field, instance);
				if (field.getAnnotations()[0] instanceof ParsableOption)
					parsable = Parsable.opt((ParsableOption) field.getAnnotations()[0], field, instance);
				if (field.getAnnotations()[0] instanceof ParsableFlag)
					parsable = Parsable.flag((ParsableFlag) field.getAnnotations()[0], field, instance);
				if (parsable != null) {
					parsables.add(parsable);
				}
			}

			// Parsables run in the order built above, so positional arguments are matched to
			// tokens in field order.
			InternalParser internalParser = new InternalParser(annotation, parsables);
			internalParser.parse(args);
			return instance;

		} catch (InstantiationException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (SecurityException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// Every catch above ends in System.exit with status 1, so this return is not reached in
		// practice.
		return null;
	}

	// ---------------------------------------------------------------------

	private static Object parseValue(String value, Class<?> type) {

		// Converts one string to the field type. Boolean, String, int, double, float and their
		// wrappers are handled directly. Arrays are split on commas and each element is converted
		// recursively, so "1,2,3" for int[] gives a three-element int array. Any other type uses
		// the first public valueOf(String) found; for enums this matches constant names.
		// Boolean.parseBoolean never fails: any text other than "true", in any case, gives false.
		Object result = null;

		try {

			// Parse and return a boolean
			if (type.equals(boolean.class) || type.equals(Boolean.class))
				result = Boolean.parseBoolean(value);
			// Parse and return a string
			else if (type.equals(String.class))
				result = value;
			// Parse and return a int
			else if (type.equals(int.class) || type.equals(Integer.class))
				result = Integer.parseInt(value);
			// Parse and return a double
			else if (type.equals(double.class) || type.equals(Double.class))
				result = Double.parseDouble(value);
			// Parse and return a float
			else if (type.equals(float.class) || type.equals(Float.class))
				result = Float.parseFloat(value);
			// Parse and return an array of the given type
			else if (type.isArray()) {
				// Splits original string into smaller tokens!
				String[] tokens = value.split(","); 
				Class<?> targetType = type.getComponentType(); // Datatype of array
				
				// New instance of type[], filled through Array.set so primitive arrays work too
				Object resultArray = Array.newInstance(targetType, tokens.length);
				// Convert all tokens into objects
				for (int i = 0; i < tokens.length; ++i)
					Array.set(resultArray, i, parseValue(tokens[i], targetType));
				result = resultArray; // Resulting array
			}
			// Fallback: Parse via [CLASS].valueOf(String s) STATIC function
			else {
				// getMethods also lists inherited public methods; invoke with a null receiver
				// works only for a static valueOf, and anything else throws into the catch below.
				for (Method method : type.getMethods()) {
					Parameter[] parameters = method.getParameters();
					if (method.getName().equals("valueOf") && parameters.length == 1 && parameters[0].getType().equals(String.class)) {
						result = method.invoke(null, value);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any conversion error, including NumberFormatException or an exception from valueOf,
			// becomes this one message without its cause; a bad array element is reported under
			// the array type, because the inner ParseException is caught here too.
			throw new ParseException("Error: Cannot parse value of type '" + type.toString() + "'!");
		}

		// A type with no matching valueOf leaves result null and is reported the same way as a
		// failed conversion.
		if (result == null)
			throw new ParseException("Error: Cannot parse value of type '" + type.toString() + "'!");

		return result;
	}

	/**
	 * Binds one annotated field to the instance being filled; every Parsable of one parse call
	 * shares that instance and the consumed index set.
	 */
	private static abstract class Parsable {

		Field field;
		Object instance;

		Parsable(Field field, Object instance) {
			this.field = field;
			this.instance = instance;
		}

		static Parsable arg(ParsableArgument arg, Field field, Object instance) {
			return new Argument(arg, field, instance);
		}

		static Parsable opt(ParsableOption opt, Field field, Object instance) {
			return new Option(opt, field, instance);
		}

		static Parsable flag(ParsableFlag flag, Field field, Object instance) {
			return new Flag(flag, field, instance);
		}

		/**
		 * args are the tokens after the command name; an implementation must add each index it
		 * uses to consumed, or InternalParser reports it as an unknown argument.
		 */
		abstract void parse(String[] args, Set<Integer> consumed);

	}

	private static class Option extends Parsable {

		ParsableOption option;

		Option(ParsableOption option, Field field, Object instance) {
			super(field, instance);
			this.option = option;
		}

		/**
		 * Takes the first unclaimed token that starts with any option name. Matching is by prefix,
		 * so a name '-v' also matches '-verbose' and then reads the next token as its value. Only
		 * one occurrence is used; a repeated option is left unclaimed by this Parsable.
		 */
		void parse(String[] args, Set<Integer> consumed) {
			int i = -1;
			for (String arg : args) {
				++i;
				if (consumed.contains(i))
					continue;

				for (String optionName : option.name()) {
					// Wenn es nicht gefunden wurde ist es okay
					if (!arg.startsWith(optionName))
						continue;
					// Option wurde gefunden! Erzeuge Converter...
					Object converter = null;
					// For name '--n' and token '--n=3', the value is '3'. Limit -1 keeps an empty
					// value after '=', but '--n=a=b' yields only 'a', since the text after a
					// second '=' is dropped.
					boolean inlineValue = arg.length() > optionName.length() && (arg.charAt(optionName.length()) == '=');
					if (inlineValue) {
						converter = parseValue(arg.split("=", -1)[1], this.field.getType());
					} else {
						// The next token is used as the value even if it starts with '-' or was
						// already consumed; ++i moves past it so both indices are recorded below.
						if (i + 1 < args.length)
							converter = parseValue(args[++i], this.field.getType());
						else
							throw new ParseException("Error: Missing argument for option '" + optionName + "'!");
					}

					try {
						this.field.set(this.instance, converter);
					} catch(IllegalArgumentException e) {
						throw new IllegalArgumentException();
					} catch (IllegalAccessException e) {
						throw new IllegalArgumentException("This error most likely happened because fields are not marked as `public`! Mark them as such and try again.");
					}

					// For '--n 3' at indices 4 and 5, i is now 5, so 4 and 5 are recorded.
					if (inlineValue) {
						consumed.add(i);
					} else {
						consumed.add(i - 1);
						consumed.add(i);
					}
					return;
				}
			}
			// No token matched; the longest name is chosen only for the error message.
			String name = option.name()[0];
			for (String str : option.name()) {
				if (str.length() > name.length())
					name = str;
			}
			try {
				// Null means no token and no initialiser supplied a value, so the option is
				// required; primitive fields read back as boxed non-null values and are therefore
				// always optional.
				if (this.field.get(this.instance) == null) {
					throw new ParseException("Error: Missing expected option '" + name + "'!");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				System.exit(99);
			} catch (IllegalAccessException e) {
				System.exit(99);
			}
		}

	}

	private static class Argument extends Parsable {

		ParsableArgument arg;

		Argument(ParsableArgument arg, Field field, Object instance) {
			super(field, instance);
			this.arg = arg;
		}

		/**
		 * Claims the first unclaimed token not starting with '-'. An unclaimed dash token also
		 * skips the token after it, taken to be an option value. A dash token already consumed by
		 * an earlier Parsable does not skip its successor, so field order changes which token an
		 * argument gets.
		 */
		void parse(String[] args, Set<Integer> consumed) {

			for (int i = 0; i < args.length; ++i)  {
				String arg = args[i];
				if (consumed.contains(i))
					continue;
				if (!arg.startsWith("-", 0)) {
					Object converter = parseValue(arg, this.field.getType());
					try {
						this.field.set(this.instance, converter);
						consumed.add(i);
					} catch(IllegalArgumentException e) {
						throw new IllegalArgumentException();
					} catch (IllegalAccessException e) {
						throw new IllegalArgumentException("This error most likely happened because fields are not marked as `public`! Mark them as such and try again.");
					}
					return;
				} else {
					i++;
					continue;
				}
			}

			// With no usable token, a non-empty defaultValue is converted like a token; no index
			// is added to consumed.
			if (this.arg.defaultValue() != null && this.arg.defaultValue().length() > 0) {
				Object converter = parseValue(this.arg.defaultValue(), this.field.getType());
				try {
					this.field.set(this.instance, converter);
				} catch(IllegalArgumentException e) {
					throw new IllegalArgumentException();
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException("This error most likely happened because fields are not marked as `public`! Mark them as such and try again.");
				}
				return;
			}

			// A positional argument without a default is always required.
			throw new ParseException("Error: Missing expected argument <" + this.field.getName() + ">!");
		}

	}

	private static class Flag extends Parsable {

		ParsableFlag flag;

		Flag(ParsableFlag flag, Field field, Object instance) {
			super(field, instance);
			this.flag = flag;
		}

		/**
		 * Sets the field to true on the first unclaimed token exactly equal to any name, so the
		 * field must accept a Boolean; if no token matches, the field is left as it is.
		 */
		void parse(String[] args, Set<Integer> consumed) {
			int i = -1;
			for (String arg : args) {
				++i;
				if (consumed.contains(i))
					continue;

				for (String flagName : flag.name()) {
					if (!arg.equals(flagName))
						continue;

					consumed.add(i);
					try {
						field.set(instance, true);
					} catch (IllegalArgumentException e) {
						throw new IllegalArgumentException();
					} catch (IllegalAccessException e) {
						throw new IllegalArgumentException("This error most likely happened because fields are not marked as `public`! Mark them as such and try again.");
					}
					return;
				}
			}
			try {
				// A Boolean field left null counts as missing, so only primitive boolean fields or
				// initialised Boolean fields are optional.
				if (field.get(instance) == null) {
					throw new ParseException("Error: Missing expected flag '" + field.getName() + "'!");
				}
			} catch (IllegalArgumentException e) {
				throw new ParseException("Error: Missing expected flag '" + field.getName() + "'!");
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("This error most likely happened because fields are not marked as `public`! Mark them as such and try again.");
			}
		}


	}

	/**
	 * Runs the Parsables over the tokens and requires every token to be claimed, printing command
	 * help on each failure.
	 */
	private static class InternalParser {

		List<Parsable> parsables;
		ParsableCommand command;

		InternalParser(ParsableCommand command, List<Parsable> parsables) {
			Objects.requireNonNull(command);
			Objects.requireNonNull(parsables);
			this.command = command;
			this.parsables = parsables;
		}

		void parse(String[] args) {
			// With no tokens at all, only a command without annotated fields succeeds; otherwise
			// it fails even if every field is optional or has a default.
			if (args.length == 0) {
				if (parsables.isEmpty()) {
					return;
				}
				System.out.println("Error: Could not parse command!");
				System.out.println(commandHelp());
				throw new ParseException("Could not parse command!");
			}

			// Skip the command name itself when the command has one
			boolean offset = (this.command.commandName().length() > 0);
			// When commandName is non-empty, args[0] is taken as the name and dropped, so
			// ['add','-n','3'] becomes ['-n','3']; args is known to be non-empty here.
			String[] tokens = new String[args.length - (offset ? 1 : 0)];
			System.arraycopy(args, (offset ? 1 : 0), tokens, 0, args.length-(offset ? 1 : 0) );
			Set<Integer> consumed = new HashSet<Integer>();


			// The name is checked before any field is set.
			if (args.length > 0 && this.command.commandName().length() > 0 && !args[0].equals(this.command.commandName())) {
				System.out.println("Error: Expected command '" + this.command.commandName() + "'!");
				System.out.println(commandHelp());
				throw new ParseException("Error: Expected command '" + this.command.commandName() + "'!");
			}

			try {
				// A ParseException from any Parsable stops the remaining ones; it is printed with
				// help and rethrown unchanged.
				for (Parsable parsable : parsables) {
					parsable.parse(tokens, consumed);
				}
			} catch(ParseException e) {
				System.out.println(e.toString());
				System.out.println(commandHelp());
				throw e;
			}

			// consumed holds only indices below tokens.length and has no duplicates, so equal
			// sizes mean every token was claimed; one leftover token makes the size smaller.
			if (tokens.length != consumed.size()) {
				System.out.println("Error: Unknown arguments given!");
				System.out.println(commandHelp());
				throw new ParseException("Error: Unknown arguments given!");
			}

		}

		/**
		 * Builds the usage line: arguments as <field>, each option as [longest-name <placeholder>]
		 * and each flag as [longest-name]. For option names '-o' and '--output' the result is
		 * '[--output <output>]', the placeholder being the text after the last '-'.
		 */
		String commandHelp() {

			String name = this.command.commandName();
			String version = this.command.version();
			String overview = this.command.description();

			// Description
			StringBuilder sb = new StringBuilder();
			if (overview != null && overview.length() > 0) { sb.append("OVERVIEW: ").append(overview).append("\n"); 	}
			if (version  != null && version.length() > 0)  { sb.append("Version: ").append(version).append("\n"); 		}
			sb.append("Usage: ").append(name).append(" ");
			for (Parsable x : this.parsables)
				if (x instanceof Argument)
					sb.append('<').append(((Argument)x).field.getName()).append("> ");

			for (Parsable x : this.parsables) {
				if (x instanceof Option) {
					Option opt = (Option) x;
					String optName = opt.option.name()[0];
					for (String n : opt.option.name())
						if (n.length() > optName.length())
							optName = n;
					sb.append("[").append(optName).append(" ").append("<").append(optName.substring(optName.lastIndexOf('-') + 1)).append(">").append("]");
				}
			}

			for (Parsable x : this.parsables) {
				if (x instanceof Flag) {
					Flag flag = (Flag) x;
					String flagName = flag.flag.name()[0];
					for (String n : flag.flag.name())
						if (n.length() > flagName.length())
							flagName = n;
					sb.append("[").append(flagName).append("]");
				}
			}

			return sb.toString();

		}

	}


}
