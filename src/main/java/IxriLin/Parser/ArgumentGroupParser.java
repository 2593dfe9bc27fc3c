/*
 * Dispatches a command line to one of the subcommand classes listed in a CommandGroup annotation.
 * The constructor reads the group annotation once. parse matches args[0] against each subcommand's
 * ParsableCommand name, hands the full array to an ArgumentParser for that class, and casts the
 * filled instance to the requested type. When no arguments are given or no name matches, the group
 * help listing subcommand names is printed before a ParseException is thrown.
 */
package IxriLin.Parser;

import IxriLin.Annotation.CommandGroup;
import IxriLin.Annotation.ParsableCommand;
import IxriLin.Exception.ParseException;

import java.lang.annotation.Annotation;
import java.util.Objects;

public class ArgumentGroupParser {

	private CommandGroup group;
	
	public <Group> ArgumentGroupParser(Class<Group> group) {
		Objects.requireNonNull(group);
		Annotation[] annotations = group.getAnnotations();
		if (annotations.length == 0)
			throw new IllegalArgumentException();
		// Only the first annotation returned by getAnnotations is inspected, so CommandGroup must
		// come first and must list at least one subcommand, or construction fails.
		Annotation anno = annotations[0];
		if (!(anno instanceof CommandGroup))
			throw new IllegalArgumentException();
		if (((CommandGroup)anno).subcommands().length == 0)
			throw new IllegalArgumentException();
		
		this.group = (CommandGroup) anno;
	}
	
	public <C> C parse(String args[], Class<C> returnType) throws ParseException {
		
		if (args.length == 0) {
			System.out.println(commandGroupHelp());
			throw new ParseException("Error: Missing value for command!");
		}
		
		Class<?> parsableCommand = null;
		for (Class<?> klass : group.subcommands()) {
			
			ParsableCommand command = klass.getAnnotation(ParsableCommand.class);
			// Every subcommand up to the match must have ParsableCommand with a non-empty
			// name, or this throws rather than skipping.
			if (command == null)
				throw new IllegalArgumentException();
			
			if (command.commandName().isEmpty())
				throw new IllegalArgumentException();
				
			if (command.commandName().equals(args[0])) {
				parsableCommand = klass;
				break;
			}
				
		}
		
		if (parsableCommand == null) {
			System.out.println(commandGroupHelp());
			throw new ParseException("Error: An uknown command!");
		}
		
		// The whole array, name included, is passed on, because ArgumentParser checks args[0]
		// against the command name and drops it itself.
		Object r = new ArgumentParser<>(parsableCommand).parse(args);
		if (returnType.isInstance(r))
			return returnType.cast(r);
		// The subcommand has already been parsed at this point; a result that is not an instance
		// of returnType is still rejected.
		throw new IllegalArgumentException();
		
	}
	
	private String commandGroupHelp() {
		String name = group.name();
		String version = group.version();
		String overview = group.description();
		
		StringBuilder sb = new StringBuilder();
		
		// An empty description or version line is left out, but the usage line and subcommand list
		// are always printed.
		if (overview != null && overview.length() > 0) { sb.append("OVERVIEW: ").append(overview).append("\n\n"); 	}
		if (version  != null && version.length() > 0)  { sb.append("Version: ").append(version).append("\n"); 		}
		sb.append("USAGE: ").append(name).append(" <subcommand>").append("\n\n");
		
		sb.append("SUBCOMMANDS:\n");
		for (Class<?> klass : group.subcommands()) {
			
			Annotation[] annotations = klass.getAnnotations();
			// Unlike parse, the help listing silently skips subcommands whose first annotation is
			// not ParsableCommand instead of throwing.
			if (annotations.length > 0 && annotations[0] instanceof ParsableCommand) {
				
				ParsableCommand command = (ParsableCommand) annotations[0];
				sb.append("  ");
				sb.append(command.commandName());
				
				sb.append("\n");
	
			}
			
		}
		
		return sb.toString();
		
	}

}
