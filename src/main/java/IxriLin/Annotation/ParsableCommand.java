package IxriLin.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Must be the first annotation on a class given to ArgumentParser.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ParsableCommand {

	/**
	 * An empty name means the command line holds no command name; otherwise it must come first.
	 */
	public String commandName() default "";
	public String version() default "";
	public String description() default "";

}
