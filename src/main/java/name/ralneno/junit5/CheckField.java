/*
 * Declares CheckField, a repeatable marker that pairs a field name string with a required target
 * class, plus an optional type and message. With SOURCE retention the compiler drops it from class
 * files, so only source-level tools or annotation processors can read it.
 */
package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckField.List.class)
@Documented
public @interface CheckField {
    
    // Annotation members cannot default to null, so this class serves as the default for type(),
    // and NULL.class marks that no type was given.
    final class NULL {}
    
    Class<?> type() default NULL.class;
    
    String value() default "";
    
    Class<?> targetClass();
    
    String message() default "";
    
    // The compiler groups repeated CheckField uses into this container, which needs matching
    // targets and retention.
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
    @Documented
    @interface List {
        
        CheckField[] value();
    }
}
