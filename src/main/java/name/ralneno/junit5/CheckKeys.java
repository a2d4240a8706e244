/*
 * Declares a repeatable, source-retained request that a resource bundle hold the listed keys,
 * optionally for one locale; because it is discarded after compilation, only an annotation
 * processor reads it.
 */
package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check if {@code baseName} resource bundle contains specified {@code values}.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckKeys.List.class)
@Documented
public @interface CheckKeys {
  String baseName() default "";

  String[] values();

  String locale() default "";

  String message() default "";

  // The compiler wraps CheckKeys in this container when it repeats on one element.
  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  @Documented
  @interface List {
    CheckKeys[] value();
  }
}
