package name.ralneno.junit5;

import java.lang.annotation.Annotation;
import java.util.List;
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
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.MirroredTypesException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * Runs the checks of this package's annotations at compile time; a failed check is a compile error
 * at the annotated element.
 */
@SupportedAnnotationTypes("name.ralneno.junit5.*")
public class CheckProcessor extends AbstractProcessor {

  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment env) {
    check(env, CheckConstructor.class, CheckConstructor.List.class, (e, c) -> {
      TypeElement target = target(c::targetClass);
      List<? extends TypeMirror> parameters = mirrors(c::parameters);
      if (ElementFilter.constructorsIn(target.getEnclosedElements()).stream()
          .noneMatch(k -> takes(k, parameters))) {
        error(e, c.message(), "no constructor " + target.getSimpleName() + signature(parameters) + " in " + target);
      }
    });
    check(env, CheckField.class, CheckField.List.class, (e, f) -> {
      TypeMirror type = mirrors(f::type).get(0);
      field(e, f.message(), target(f::targetClass), name(f.value(), e), given(type) ? type : null);
    });
    check(env, CheckFields.class, CheckFields.List.class, (e, f) -> {
      for (String name : f.values()) {
        field(e, f.message(), target(f::targetClass), name, null);
      }
    });
    check(env, CheckMethod.class, CheckMethod.List.class, (e, m) -> {
      TypeElement target = target(m::targetClass);
      String name = name(m.value(), e);
      TypeMirror returns = mirrors(m::returnType).get(0);
      List<? extends TypeMirror> parameters = mirrors(m::parameters);
      // {NULL.class} leaves the parameters unchecked; {} asks for none.
      boolean anyParameters = parameters.size() == 1 && !given(parameters.get(0));
      if (ElementFilter.methodsIn(target.getEnclosedElements()).stream()
          .noneMatch(x -> x.getSimpleName().contentEquals(name)
              && (!given(returns) || same(x.getReturnType(), returns))
              && (anyParameters || takes(x, parameters)))) {
        error(e, m.message(), "no method " + name + (anyParameters ? "" : signature(parameters))
            + (given(returns) ? " returning " + returns : "") + " in " + target);
      }
    });
    return false;
  }

  // Runs the check on each use of the annotation, single or repeated in its List container.
  private <A extends Annotation> void check(RoundEnvironment env, Class<A> type,
      Class<? extends Annotation> list, BiConsumer<Element, A> check) {
    for (Element e : env.getElementsAnnotatedWithAny(Set.of(type, list))) {
      for (A a : e.getAnnotationsByType(type)) {
        check.accept(e, a);
      }
    }
  }

  // Class members can only be read as mirrors: the classes may not be compiled yet.
  private static List<? extends TypeMirror> mirrors(Supplier<Object> member) {
    try {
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
    return !Set.of(CheckField.NULL.class.getCanonicalName(), CheckMethod.NULL.class.getCanonicalName())
        .contains(type.toString());
  }

  private static String name(String value, Element e) {
    return value.isEmpty() ? e.getSimpleName().toString() : value;
  }

  private boolean same(TypeMirror a, TypeMirror b) {
    var types = processingEnv.getTypeUtils();
    return types.isSameType(types.erasure(a), types.erasure(b));
  }

  private boolean takes(ExecutableElement x, List<? extends TypeMirror> parameters) {
    List<? extends VariableElement> own = x.getParameters();
    return own.size() == parameters.size()
        && IntStream.range(0, own.size()).allMatch(i -> same(own.get(i).asType(), parameters.get(i)));
  }

  private static String signature(List<? extends TypeMirror> parameters) {
    return parameters.stream().map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
  }

  // Reports a missing field; a null type matches a field of any type.
  private void field(Element e, String message, TypeElement target, String name, TypeMirror type) {
    if (ElementFilter.fieldsIn(target.getEnclosedElements()).stream().noneMatch(
        v -> v.getSimpleName().contentEquals(name) && (type == null || same(v.asType(), type)))) {
      error(e, message, "no field " + name + (type == null ? "" : " of type " + type) + " in " + target);
    }
  }

  private void error(Element e, String message, String text) {
    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message.isEmpty() ? text : message, e);
  }
}
