package name.ralneno.junit5;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Processor will check {@link java.io.Serializable} classes in {@code targetPackage}
 * except classes listed in {@code excludes}.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PACKAGE})
@Repeatable(CheckSerializable.List.class)
@Documented
public @interface CheckSerializable {
  String targetPackage() default "";

  // Listed classes are skipped even though they are Serializable.
  Class<?>[] excludes() default {};

  String message() default "";

  // Like the annotation, this container targets only packages, so repeats belong in
  // package-info.java.
  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.PACKAGE})
  @Documented
  @interface List {
    CheckSerializable[] value();
  }
}
