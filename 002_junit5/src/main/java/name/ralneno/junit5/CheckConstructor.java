package name.ralneno.junit5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that {@link #targetClass()} must have a constructor with the specified
 * {@link #parameters()}, with {@link #message()} as an optional message for the check
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
@Repeatable(CheckConstructor.List.class)
public @interface CheckConstructor {
  public Class<?> targetClass();

  // The empty default requires a no-argument constructor.
  public Class<?>[] parameters() default {};

  public String message() default "";

  // Container used by @Repeatable; Java requires its retention to be at least as long as
  // CheckConstructor's and its targets to be among CheckConstructor's.
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.METHOD})
  public @interface List {
    public CheckConstructor[] value();
  }
}
