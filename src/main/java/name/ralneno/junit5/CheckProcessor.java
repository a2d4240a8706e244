/*
 * Checks each annotation of this package at compile time. process looks up every element that
 * carries an annotation, alone or inside its List container, and runs a lambda for it. The lambda
 * resolves the named class, constructor, field, method, bundle key or serialVersionUID through the
 * processing environment's element and type utilities. When nothing matches, it reports an ERROR
 * on the annotated element. Types are compared after erasure. Bundles are read as .properties
 * files from the compile's class path.
 */
package name.ralneno.junit5;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.MirroredTypesException;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.StandardLocation;

/**
 * Runs the checks of this package's annotations at compile time; a failed check is a compile error
 * at the annotated element.
 */
@SupportedAnnotationTypes("name.ralneno.junit5.*")
public class CheckProcessor extends AbstractProcessor {

  /**
   * Claims the newest source version the running javac supports.
   */
  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment env) {
    check(env, CheckConstructor.class, CheckConstructor.List.class, (e, c) -> {
      TypeElement target = target(c::targetClass);
      List<? extends TypeMirror> parameters = mirrors(c::parameters);
      // Passes only when some constructor's erased parameter types equal the requested list
      // position by position; an empty list matches a no-argument constructor.
      if (ElementFilter.constructorsIn(target.getEnclosedElements()).stream()
          .noneMatch(k -> takes(k, parameters))) {
        error(e, c.message(),
            "no constructor " + target.getSimpleName() + signature(parameters) + " in " + target);
      }
    });
    check(env, CheckField.class, CheckField.List.class, (e, f) -> {
      // A NULL marker as the type becomes null, so field accepts a field of that name with any
      // type.
      TypeMirror type = mirrors(f::type).get(0);
      field(e, f.message(), target(f::targetClass), name(f.value(), e), given(type) ? type : null);
    });
    check(env, CheckFields.class, CheckFields.List.class, (e, f) -> {
      TypeElement target = target(f::targetClass);
      // Each missing name gets its own error.
      for (String name : f.values()) {
        field(e, f.message(), target, name, null);
      }
    });
    check(env, CheckMethod.class, CheckMethod.List.class, (e, m) -> {
      TypeElement target = target(m::targetClass);
      // An empty value falls back to the annotated element's own name.
      String name = name(m.value(), e);
      TypeMirror returns = mirrors(m::returnType).get(0);
      List<? extends TypeMirror> parameters = mirrors(m::parameters);
      // {NULL.class} leaves the parameters unchecked; {} asks for none.
      boolean anyParameters = parameters.size() == 1 && !given(parameters.get(0));
      // Any one overload passing all three tests is enough: same name, same erased return type
      // when one is given, and same parameters unless they are left unchecked.
      if (ElementFilter.methodsIn(target.getEnclosedElements()).stream()
          .noneMatch(x -> x.getSimpleName().contentEquals(name)
              && (!given(returns) || same(x.getReturnType(), returns))
              && (anyParameters || takes(x, parameters)))) {
        // With unchecked parameters the signature is left out, giving text such as "no method stop
        // in A".
        error(e, m.message(), "no method " + name + (anyParameters ? "" : signature(parameters))
            + (given(returns) ? " returning " + returns : "") + " in " + target);
      }
    });
    check(env, CheckKey.class, CheckKey.List.class,
        (e, k) -> keys(e, k.message(), file(e, k.baseName(), k.locale()), name(k.value(), e)));
    check(env, CheckKeys.class, CheckKeys.List.class,
        (e, k) -> keys(e, k.message(), file(e, k.baseName(), k.locale()), k.values()));
    check(env, CheckResourceBundle.class, CheckResourceBundle.List.class, (e, b) -> {
      for (String locale : b.locales()) {
        String file = file(e, b.baseName(), locale);
        // null covers both a missing file and one that could not be read.
        if (bundle(file) == null) {
          error(e, b.message(), "no bundle " + file);
        }
      }
    });
    check(env, CheckSerializable.class, CheckSerializable.List.class, (e, s) -> {
      var elements = processingEnv.getElementUtils();
      // An empty targetPackage checks the types directly inside the annotated element itself, e.g.
      // the package when the annotation sits in package-info.
      Element target = s.targetPackage().isEmpty() ? e : elements.getPackageElement(s.targetPackage());
      TypeMirror serializable = elements.getTypeElement(Serializable.class.getName()).asType();
      List<? extends TypeMirror> excludes = mirrors(s::excludes);
      for (TypeElement t : ElementFilter.typesIn(target.getEnclosedElements())) {
        // Only plain classes that are Serializable and not excluded are checked; a
        // serialVersionUID that is final but not static, or not a primitive long, does not count,
        // and the error is placed on the annotated element rather than on the class.
        if (t.getKind() == ElementKind.CLASS
            && processingEnv.getTypeUtils().isAssignable(t.asType(), serializable)
            && excludes.stream().noneMatch(x -> same(x, t.asType()))
            && ElementFilter.fieldsIn(t.getEnclosedElements()).stream().noneMatch(
                v -> v.getSimpleName().contentEquals("serialVersionUID")
                    && v.asType().getKind() == TypeKind.LONG
                    && v.getModifiers().containsAll(Set.of(Modifier.STATIC, Modifier.FINAL)))) {
          error(e, s.message(), t + " declares no static final long serialVersionUID");
        }
      }
    });
    // false leaves the annotations unclaimed for other processors.
    return false;
  }

  // Runs the check on each use of the annotation, single or repeated in its List container.
  private <A extends Annotation> void check(RoundEnvironment env, Class<A> type,
      Class<? extends Annotation> list, BiConsumer<Element, A> check) {
    // Asking for the container too finds elements whose annotation is repeated;
    // getAnnotationsByType then unwraps the container so each repeat runs once.
    for (Element e : env.getElementsAnnotatedWithAny(Set.of(type, list))) {
      for (A a : e.getAnnotationsByType(type)) {
        check.accept(e, a);
      }
    }
  }

  // Class members can only be read as mirrors: the classes may not be compiled yet.
  private static List<? extends TypeMirror> mirrors(Supplier<Object> member) {
    try {
      // Reading a Class-valued member throws MirroredTypesException, which MirroredTypeException
      // extends, so single-class members land in the catch as well.
      member.get();
      throw new IllegalStateException("class member read without a mirror");
    } catch (MirroredTypesException ex) {
      return ex.getTypeMirrors();
    }
  }

  private TypeElement target(Supplier<Object> member) {
    return (TypeElement) processingEnv.getTypeUtils().asElement(mirrors(member).get(0));
  }

  // The NULL marker classes stand for a member that was not given.
  private static boolean given(TypeMirror type) {
    // The marker is recognised by its canonical name as text.
    return !Set.of(CheckField.NULL.class.getCanonicalName(), CheckMethod.NULL.class.getCanonicalName())
        .contains(type.toString());
  }

  private static String name(String value, Element e) {
    return value.isEmpty() ? e.getSimpleName().toString() : value;
  }

  private boolean same(TypeMirror a, TypeMirror b) {
    var types = processingEnv.getTypeUtils();
    // Erasure makes List<String> equal List, but primitives stay apart from their boxes, so long
    // never matches Long.
    return types.isSameType(types.erasure(a), types.erasure(b));
  }

  private boolean takes(ExecutableElement x, List<? extends TypeMirror> parameters) {
    List<? extends VariableElement> own = x.getParameters();
    // Sizes are compared first, so the pairwise check never runs past either list.
    return own.size() == parameters.size()
        && IntStream.range(0, own.size()).allMatch(i -> same(own.get(i).asType(), parameters.get(i)));
  }

  private static String signature(List<? extends TypeMirror> parameters) {
    // For example int and java.lang.String give "(int, java.lang.String)"; an empty list gives
    // "()".
    return parameters.stream().map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
  }

  // Reports a missing field; a null type matches a field of any type.
  private void field(Element e, String message, TypeElement target, String name, TypeMirror type) {
    if (ElementFilter.fieldsIn(target.getEnclosedElements()).stream().noneMatch(
        v -> v.getSimpleName().contentEquals(name) && (type == null || same(v.asType(), type)))) {
      error(e, message, "no field " + name + (type == null ? "" : " of type " + type) + " in " + target);
    }
  }

  // An empty baseName is the class that holds the annotated element; an empty locale, the base bundle.
  private static String file(Element e, String baseName, String locale) {
    // Walks out from a field or method to the type holding it.
    while (!(e instanceof TypeElement)) {
      e = e.getEnclosingElement();
    }
    String base = baseName.isEmpty() ? ((TypeElement) e).getQualifiedName().toString() : baseName;
    // For example "bundles.messages" with locale "de" gives "bundles/messages_de.properties".
    return base.replace('.', '/') + (locale.isEmpty() ? "" : "_" + locale) + ".properties";
  }

  // Reads a bundle from the compile's class path; null where there is none.
  private Properties bundle(String file) {
    // The empty package argument makes file a path relative to the class path root; a missing
    // resource surfaces as an IOException.
    try (InputStream in = processingEnv.getFiler().getResource(StandardLocation.CLASS_PATH, "", file)
        .openInputStream()) {
      Properties bundle = new Properties();
      bundle.load(in);
      return bundle;
    } catch (IOException ex) {
      return null;
    }
  }

  private void keys(Element e, String message, String file, String... keys) {
    Properties bundle = bundle(file);
    // With no bundle, one error is reported and the keys are not checked.
    if (bundle == null) {
      error(e, message, "no bundle " + file);
      return;
    }
    for (String key : keys) {
      if (!bundle.containsKey(key)) {
        error(e, message, "no key " + key + " in " + file);
      }
    }
  }

  private void error(Element e, String message, String text) {
    // A non-empty message replaces the generated text entirely.
    processingEnv.getMessager()
        .printMessage(Diagnostic.Kind.ERROR, message.isEmpty() ? text : message, e);
  }
}
