package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check if {@code targetClass} contains constructor with specified {@code parameters}.
 * {@code message()} is an optional message for the check.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckConstructor.List.class)
@Documented
public @interface CheckConstructor {
  Class<?> targetClass();

  // Empty by default, which checks for a constructor that takes no parameters.
  Class<?>[] parameters() default {};

  String message() default "";

  // Container for repeats; its retention and targets must stay compatible with CheckConstructor's,
  // or @Repeatable does not compile.
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  @Documented
  @interface List {
    CheckConstructor[] value();
  }
}
