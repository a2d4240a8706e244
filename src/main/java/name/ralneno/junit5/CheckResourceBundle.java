/*
 * Declares a repeatable, source-retained request that a named resource bundle exist for each
 * listed locale; the compiler drops it after processing, so reflection at run time never sees it.
 */
package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check if {@code baseName} resource bundle exists in specified {@code locales}.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckResourceBundle.List.class)
@Documented
public @interface CheckResourceBundle {
  String baseName() default "";

  // Required, so every use must name its locales as strings.
  String[] locales();

  String message() default "";

  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  @Documented
  @interface List {
    CheckResourceBundle[] value();
  }
}
