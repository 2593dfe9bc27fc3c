/*
 * Runtime field annotation marking a flag; a token exactly equal to any listed name sets the field
 * to true.
 */
package IxriLin.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParsableFlag {

	public String[] name();

}
