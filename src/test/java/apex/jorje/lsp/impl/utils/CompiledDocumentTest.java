/*
 * Checks the compiler service and the helpers that work on its output: the visitor walk over a
 * compiled tree, the visitor factory, name completion through NamesCompletionStrategies,
 * conversion of locations to LSP ranges, and the method filter used by completion. The field
 * initializers open SOURCE in a new workspace and compile it, so foo is the tree the later tests
 * inspect.
 */
package apex.jorje.lsp.impl.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import apex.jorje.data.Location;
import apex.jorje.lsp.TestWorkspace;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.completions.CompletionActivationFactory;
import apex.jorje.lsp.impl.document.BadLocationException;
import apex.jorje.lsp.impl.document.StandardDocument;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.testng.annotations.Test;

/** The compiler service, and the public calls over what it compiles. */
public class CompiledDocumentTest {
  /**
   * Ends in an unclosed call and lacks FooTest's closing brace, so the expected walk also shows
   * how incomplete source is read.
   */
  private static final String TEST_CLASS =
      "@isTest\nprivate class FooTest {\n  private Integer count;\n  class Inner {\n    void run(String p) {\n"
          + "      Integer a = 1;\n      for (Account acc : accounts) {\n        List<String> names;\n      }\n"
          + "      foo(\n  }\n}";
  /**
   * Foo's methods are, in order, the constructor, run and clone; the tests pick them by index 0, 1
   * and 2.
   */
  private static final String SOURCE =
      "public class Foo {\n  class A {\n    class B {}\n  }\n  Foo.A field;\n  Foo() {}\n  void run() {}\n  Foo clone() {}\n}";

  private final TestWorkspace workspace = new TestWorkspace(null);
  private final ApexCompilerService compiler = workspace.injector.getInstance(ApexCompilerService.class);
  private final Document doc = new StandardDocument(URI.create(workspace.open("Foo.cls", SOURCE)), SOURCE);
  private final UserClass foo = compiler.compile(doc).get(0).getNode();

  /**
   * Declared because the field initializer new TestWorkspace(null) throws IOException, and Java
   * requires every constructor to declare a checked exception thrown by an instance initializer.
   */
  public CompiledDocumentTest() throws Exception {}

  /** Name@line:column of the names a location selects; a block's selects its braces. */
  private static String describe(String name, Location loc, List<LocalInfo> locals) {
    // The indices slice TEST_CLASS itself, so this helper only fits nodes compiled from that text.
    String text = TEST_CLASS.substring(loc.getStartIndex(), loc.getEndIndex());
    boolean block = name.equals("block");
    // A named node must select its simple name, e.g. FooTest.Inner selects Inner. A block must
    // start and end with a brace.
    assertEquals(
        block ? text.charAt(0) + text.substring(text.length() - 1) : text,
        block ? "{}" : name.substring(name.lastIndexOf('.') + 1));
    StringBuilder names = new StringBuilder(name + "@" + loc.getLine() + ":" + loc.getColumn());
    // Each local is checked against its own name in the same way and appended as name@line:column.
    locals.forEach(local -> names.append(" ").append(describe(local.getName(), local.getLoc(), List.of())));
    return names.toString();
  }

  @Test
  public void compilesTheTreeOfTheText() {
    List<String> seen = new ArrayList<>();
    compiler.compile(
        new StandardDocument(URI.create("file:///FooTest.cls"), TEST_CLASS),
        new AstVisitor<AdditionalPassScope>() {
          @Override
          protected boolean defaultVisit() {
            return true;
          }

          @Override
          public boolean visit(UserClass node, AdditionalPassScope scope) {
            // add always returns true here, so the walk keeps going into the class's children.
            return seen.add(describe(node.getDefiningType().getApexName(), node.getLoc(), node.getFields()));
          }

          @Override
          public boolean visit(Method node, AdditionalPassScope scope) {
            return seen.add(describe(node.getMethodInfo().getCanonicalName(), node.getLoc(), node.getLocals().all()));
          }

          @Override
          public boolean visit(BlockStatement node, AdditionalPassScope scope) {
            return seen.add(describe("block", node.getLoc(), node.getLocals().all()));
          }
        });

    assertEquals(
        seen,
        List.of(
            "FooTest@2:15 count@3:19",
            "FooTest.Inner@4:9",
            "run@5:10 p@5:21",
            "block@5:24 a@6:15",
            "block@7:36 acc@7:20 names@8:22"));
  }

  @Test
  public void handsOutFreshVisitors() {
    VisitorFactory factory = workspace.injector.getInstance(VisitorFactory.class);

    // Each call yields a new visitor, for both factory methods.
    assertNotSame(factory.createInnerUserClassVisitor(), factory.createInnerUserClassVisitor());
    assertNotSame(factory.createDocumentSymbolVisitor(doc.getUri()), factory.createDocumentSymbolVisitor(doc.getUri()));
  }

  private List<String> names(String uri, int line, int character) {
    return NamesCompletionStrategies.provideCompletions(
            new CompletionParams(new TextDocumentIdentifier(uri), new Position(line, character)),
            workspace.injector.getInstance(ApexDocumentService.class),
            compiler,
            workspace.injector.getInstance(CompletionActivationFactory.class),
            (type, items) -> items.addAll(List.of(new CompletionItem(type.getApexName()), new CompletionItem("Object"))))
        .stream()
        .map(CompletionItem::getLabel)
        .collect(Collectors.toList());
  }

  @Test
  public void handsEveryTypeOfTheDocumentToTheProcessor() {
    assertEquals(names(doc.getUri().toString(), 4, 2), List.of("Foo", "Foo.A", "Foo.A.B", "Object"));
    // Column 6 is just past "Foo.", after a dot, where no names are given.
    assertTrue(names(doc.getUri().toString(), 4, 6).isEmpty());
    // A document that was never opened gives an empty list.
    assertTrue(names("untitled:Foo", 0, 0).isEmpty());
  }

  @Test
  public void turnsLocationsIntoTheRangesOfTheirText() throws Exception {
    Range b = Locations.from(doc.getUri(), foo.getInnerClasses().get(0).getInnerClasses().get(0).getLoc()).getRange();
    // Index 1 is run, since the constructor comes first.
    Range run = Locations.Ranges.from(foo.getMethods().get(1).getLoc());

    assertEquals(b, new Range(new Position(2, 10), new Position(2, 11)));
    assertEquals(run, new Range(new Position(6, 7), new Position(6, 10)));
    // getOffset maps an LSP position back to the string index of the same character.
    assertEquals(Locations.getOffset(doc, run.getStart()), SOURCE.indexOf("run"));
    expectThrows(BadLocationException.class, () -> Locations.getOffset(doc, new Position(9, 0)));
  }

  @Test
  public void filtersOutConstructorsInheritedMethodsAndCloneOutsideSObjects() {
    List<MethodInfo> methods = foo.getMethods().stream().map(Method::getMethodInfo).collect(Collectors.toList());
    TypeInfo type = foo.getDefiningType();

    // The constructor is filtered out.
    assertTrue(NamesCompletionStrategies.isFilteredOutMethod(methods.get(0), type));
    assertFalse(NamesCompletionStrategies.isFilteredOutMethod(methods.get(1), type));
    // clone is filtered on an ordinary class but kept on an SObject type.
    assertTrue(NamesCompletionStrategies.isFilteredOutMethod(methods.get(2), type));
    assertFalse(NamesCompletionStrategies.isFilteredOutMethod(methods.get(2), new SObjectTypeInfo("Account")));
    for (String base : List.of("System.ApexBaseClass", "Object")) {
      // A method declared on System.ApexBaseClass or Object is filtered even with run's modifiers.
      MethodInfo inherited = new MethodInfo(new TypeInfo(base, base), "hashCode", methods.get(1).getModifiers());
      assertTrue(NamesCompletionStrategies.isFilteredOutMethod(inherited, type));
    }
  }
}
