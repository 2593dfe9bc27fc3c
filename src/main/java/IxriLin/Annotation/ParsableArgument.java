/*
 * Runtime field annotation marking a positional argument, filled from a token not starting with
 * '-' or else from a non-empty defaultValue.
 */
package IxriLin.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParsableArgument {

	public String help() default "";
	public String defaultValue() default "";

}
