/*
 * Runs the processor on small in-memory sources and compares the ERROR diagnostics, in order, with
 * expected "line: message" strings. Each test mixes uses that pass with uses that fail, so only
 * the failing ones may appear. The bundle tests rely on .properties files on the test class path.
 * For example, bundles/messages.properties must hold greeting but not farewell,
 * bundles/messages_de.properties must hold gruss but not a or b, and there must be no
 * bundles/messages_fr.properties.
 */
package name.ralneno.junit5;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;

class CheckProcessorTest {

  // Compiles sources, given as file name and code in turn, on the test class path, where javac
  // finds the processor through its service file; returns the errors as "line: message".
  private static List<String> errors(String... sources) {
    List<JavaFileObject> files = new ArrayList<>();
    // Arguments come in pairs: the even index is a file name and the next index is its code.
    for (int i = 0; i < sources.length; i += 2) {
      String code = sources[i + 1];
      // The URI path gives the file name javac sees; a public class or package-info must match it.
      files.add(new SimpleJavaFileObject(URI.create("mem:///" + sources[i]), JavaFileObject.Kind.SOURCE) {
        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
          return code;
        }
      });
    }
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    // -proc:only runs the processors without generating classes; reusing this JVM's class path
    // lets javac find the processor, the annotations and the test bundles.
    ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics,
        List.of("-proc:only", "-cp", System.getProperty("java.class.path")), null, files).call();
    // Warnings and notes are dropped; only errors count.
    return diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
        .map(d -> d.getLineNumber() + ": " + d.getMessage(null)).collect(Collectors.toList());
  }

  @Test
  void constructor() {
    assertEquals(List.of("5: no constructor A(java.lang.String) in A"), errors("A.java", """
        class A {
          A(int i, String s) {}
          @name.ralneno.junit5.CheckConstructor(targetClass = A.class, parameters = {int.class, String.class})
          @name.ralneno.junit5.CheckConstructor(targetClass = A.class, parameters = String.class)
          void m() {}
        }
        """));
  }

  @Test
  void constructorDefaultsToNoParametersAndFindsTheImplicitOne() {
    // B's implicit constructor satisfies the default empty parameters, while A declares A(int), so
    // it has no no-argument constructor.
    assertEquals(List.of("4: no constructor A() in A"), errors("A.java", """
        import name.ralneno.junit5.CheckConstructor;
        @CheckConstructor(targetClass = B.class)
        @CheckConstructor(targetClass = A.class)
        class A { A(int i) {} }
        class B {}
        """));
  }

  @Test
  void field() {
    // The long field matches long.class but not Long.class, because boxed and primitive types
    // differ.
    assertEquals(List.of("6: no field count of type java.lang.Long in A"), errors("A.java", """
        import name.ralneno.junit5.CheckField;
        class A {
          long count;
          @CheckField(targetClass = A.class, value = "count", type = long.class)
          @CheckField(targetClass = A.class, value = "count", type = Long.class)
          void m() {}
        }
        """));
  }

  @Test
  void fieldDefaultsToTheAnnotatedElementsName() {
    // B's String count passes because no type is asked for; size is missing.
    assertEquals(List.of("6: no field size in B"), errors("A.java", """
        import name.ralneno.junit5.CheckField;
        class A {
          @CheckField(targetClass = B.class)
          int count;
          @CheckField(targetClass = B.class)
          int size;
        }
        class B { String count; }
        """));
  }

  @Test
  void messageReplacesTheTextAndEachRepeatIsChecked() {
    // Errors come in annotation order, the custom message replaces the whole text, and z exists so
    // it adds nothing.
    assertEquals(List.of("4: need x", "4: no field y in A"), errors("A.java", """
        @name.ralneno.junit5.CheckField(targetClass = A.class, value = "x", message = "need x")
        @name.ralneno.junit5.CheckField(targetClass = A.class, value = "y")
        @name.ralneno.junit5.CheckField(targetClass = A.class, value = "z")
        class A { int z; }
        """));
  }

  @Test
  void fields() {
    assertEquals(List.of("2: no field b in A", "2: no field c in A"), errors("A.java", """
        @name.ralneno.junit5.CheckFields(targetClass = A.class, values = {"a", "b", "c"})
        class A { int a; }
        """));
  }

  @Test
  void method() {
    // int run(String) satisfies the first use; run(int) and stop are missing.
    assertEquals(List.of("5: no method run(int) returning int in A", "5: no method stop in A"),
        errors("A.java", """
        import name.ralneno.junit5.CheckMethod;
        @CheckMethod(targetClass = A.class, value = "run", returnType = int.class, parameters = String.class)
        @CheckMethod(targetClass = A.class, value = "run", returnType = int.class, parameters = int.class)
        @CheckMethod(targetClass = A.class, value = "stop")
        class A { int run(String s) { return 0; } }
        """));
  }

  @Test
  void methodWithEmptyParametersAsksForNoneWhereUnsetTakesAny() {
    // Unset parameters accept run(String), while {} demands a run with no parameters.
    assertEquals(List.of("4: no method run() in A"), errors("A.java", """
        import name.ralneno.junit5.CheckMethod;
        @CheckMethod(targetClass = A.class, value = "run")
        @CheckMethod(targetClass = A.class, value = "run", parameters = {})
        class A { void run(String s) {} }
        """));
  }

  @Test
  void key() {
    assertEquals(List.of("5: no key farewell in bundles/messages.properties", "5: no bundle bundles/none.properties"),
        errors("A.java", """
        import name.ralneno.junit5.CheckKey;
        @CheckKey(baseName = "bundles.messages", value = "greeting")
        @CheckKey(baseName = "bundles.messages", value = "farewell")
        @CheckKey(baseName = "bundles.none", value = "greeting")
        class A {}
        """));
  }

  @Test
  void keyDefaultsToTheHoldingClassAndTheElementsName() {
    // The base name comes from the holding class p.Labels and each key from its field's name;
    // p/Labels.properties must hold title.
    assertEquals(List.of("4: no key size in p/Labels.properties"), errors("p/Labels.java", """
        package p;
        class Labels {
          @name.ralneno.junit5.CheckKey String title;
          @name.ralneno.junit5.CheckKey String size;
        }
        """));
  }

  @Test
  void keysInAGivenLocale() {
    assertEquals(List.of("2: no key a in bundles/messages_de.properties", "2: no key b in bundles/messages_de.properties"),
        errors("A.java", """
        @name.ralneno.junit5.CheckKeys(baseName = "bundles.messages", locale = "de", values = {"gruss", "a", "b"})
        class A {}
        """));
  }

  @Test
  void resourceBundle() {
    assertEquals(List.of("2: no bundle bundles/messages_fr.properties"), errors("A.java", """
        @name.ralneno.junit5.CheckResourceBundle(baseName = "bundles.messages", locales = {"de", "fr"})
        class A {}
        """));
  }

  @Test
  void serializableSkipsExcludedClasses() {
    // The package-info annotation has no targetPackage, so the types of p are checked: Good
    // passes, Bad lacks static, Excluded is skipped, Plain is not Serializable; the error sits on
    // the package line.
    assertEquals(List.of("1: p.Bad declares no static final long serialVersionUID"), errors(
        "p/package-info.java", "@name.ralneno.junit5.CheckSerializable(excludes = p.Excluded.class) package p;",
        "p/Classes.java", """
        package p;
        class Good implements java.io.Serializable { static final long serialVersionUID = 1L; }
        class Bad implements java.io.Serializable { final long serialVersionUID = 1L; }
        class Excluded implements java.io.Serializable {}
        class Plain {}
        """));
  }
}
