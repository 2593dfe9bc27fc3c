package IxriLin.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Must be the first annotation on a class given to ArgumentGroupParser.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandGroup {

	/**
	 * Only name and subcommands lack defaults, so every group must set both.
	 */
	public String name();
	public String version() default "";
	public String description() default "";
	/**
	 * The ParsableCommand classes, picked by their command name.
	 */
	public Class<?>[] subcommands();

}
