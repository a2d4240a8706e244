/*
 * Declares CheckKey, a repeatable source-only marker naming a key, with an optional base name,
 * locale and message, all strings that default to empty. Like CheckField, it is discarded after
 * compilation.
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
@Repeatable(CheckKey.List.class)
@Documented
public @interface CheckKey {
    
    String baseName() default "";
    
    String value() default "";
    
    String locale() default "";
    
    String message() default "";
    
    // This container holds repeated CheckKey uses; Java requires its targets and retention to be
    // compatible with CheckKey's, so both sets mirror it.
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
    @Documented
    @interface List {
        
        CheckKey[] value();
    }
}
