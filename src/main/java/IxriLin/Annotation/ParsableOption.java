/*
 * Runtime field annotation for an option whose value follows a name prefix, either in the next
 * token or after '='.
 */
package IxriLin.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParsableOption {

	public String[] name();
	public String help() default "";

}
