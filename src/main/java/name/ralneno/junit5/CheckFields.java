/*
 * Declares a repeatable, source-retained request that a class hold the listed fields; the compiler
 * discards it after processing, so only an annotation processor can read it.
 */
package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check if {@code targetClass} contains specified fields.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckFields.List.class)
@Documented
public @interface CheckFields {
  Class<?> targetClass();

  // Required, with no default, so each use must list field names.
  String[] values();

  String message() default "";

  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  @Documented
  @interface List {
    CheckFields[] value();
  }
}
