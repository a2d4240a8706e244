/*
 * Declares a repeatable, source-retained request that a class hold a named method, optionally with
 * a return type and parameter list; NULL marks an unset type because annotation elements cannot
 * default to null.
 */
package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check if {@code targetClass} contains method with specified {@code value}.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckMethod.List.class)
@Documented
public @interface CheckMethod {
  Class<?> targetClass();

  String value() default "";

  Class<?> returnType() default NULL.class;

  // A one-element NULL array as the default lets an unset list be told apart from an explicit
  // empty {}.
  Class<?>[] parameters() default {NULL.class};

  String message() default "";

  final class NULL {
  }

  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  @Documented
  @interface List {
    CheckMethod[] value();
  }
}
