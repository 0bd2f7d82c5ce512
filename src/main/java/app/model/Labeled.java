/*
 * Annotation kept at runtime so reflection can read its name, which defaults to "name".
 */
package app.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Labeled {
    String name() default "name";
}
