/*
 * Drives the server end to end through TestWorkspace: document sync and namespaces, test code
 * lenses, local-name completion, the debugger's line and exception breakpoints, and the TypeScript
 * typings written on save. Each test builds its own workspace, so no server state carries between
 * tests. Helpers turn the server's answers into short strings, so each expectation is a plain list
 * compare.
 */
package apex.jorje.lsp.impl;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import apex.jorje.lsp.TestWorkspace;
import apex.jorje.lsp.api.debug.ExceptionBreakpointInfo;
import apex.jorje.lsp.api.debug.LineBreakpointInfo;
import apex.jorje.lsp.api.workspace.ApexDocumentService;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.testng.annotations.Test;

public class ApexLanguageServerTest {
  /**
   * The expected exception labels, in this order; both breakpoint tests compare them with the tail
   * of the exception list.
   */
  private static final List<String> SYSTEM_EXCEPTIONS =
      List.of(
          "System.DmlException", "System.ListException", "System.MathException",
          "System.NullPointerException", "System.QueryException", "System.TypeException");

  @Test
  public void keepsOpenDocumentsWithTheNamespaceOfTheirPackageDirectory() throws Exception {
    TestWorkspace workspace = new TestWorkspace("ns");
    ApexDocumentService documents = workspace.injector.getInstance(ApexDocumentService.class);
    // force-app is the package directory declared in sfdx-project.json, so this document should
    // take the namespace ns.
    String uri = workspace.open("force-app/Foo.cls", "class Foo {}");
    // A change event with no range replaces the whole text, which the first assert checks.
    workspace.server.didChange(
        new DidChangeTextDocumentParams(
            new VersionedTextDocumentIdentifier(uri, 2), List.of(new TextDocumentContentChangeEvent("class Foo { }"))));

    assertEquals(documents.retrieve(URI.create(uri)).get().getText(), "class Foo { }");
    assertEquals(documents.retrieveNamespace(URI.create(uri)), "ns");
    // A file outside force-app gets the empty namespace, not null.
    assertEquals(documents.retrieveNamespace(URI.create(workspace.open("scripts/Bar.cls", ""))), "");
    // An untitled: URI is not kept, so retrieve gives an empty Optional after store.
    documents.store(URI.create("untitled:Bar"), "");
    assertFalse(documents.retrieve(URI.create("untitled:Bar")).isPresent());
    // Closing the document drops it from the document service.
    workspace.server.didClose(new DidCloseTextDocumentParams(new TextDocumentIdentifier(uri)));
    assertFalse(documents.retrieve(URI.create(uri)).isPresent());
  }

  /**
   * Renders each lens as "line title arguments", with the 0-based LSP line, e.g. "2 Run Test
   * [FooTest.testA]".
   */
  private static List<String> lenses(TestWorkspace workspace, String uri) throws Exception {
    return workspace.server.codeLens(new CodeLensParams(new TextDocumentIdentifier(uri))).get().stream()
        .map(lens -> lens.getRange().getStart().getLine() + " " + lens.getCommand().getTitle() + " " + lens.getCommand().getArguments())
        .collect(Collectors.toList());
  }

  @Test
  public void showsTestRunLensesOnTestClasses() throws Exception {
    TestWorkspace workspace = new TestWorkspace(null);
    String test =
        workspace.open(
            "FooTest.cls",
            "@isTest\nprivate class FooTest {\n  @isTest static void testA() {}\n"
                + "  static testMethod void testB() {}\n  static void helper() {}\n}");

    assertEquals(
        lenses(workspace, test),
        List.of("2 Run Test [FooTest.testA]", "3 Run Test [FooTest.testB]", "1 Run All Tests [FooTest]"));
    // Without @isTest on the class there are no lenses, even for a method named testA.
    assertTrue(lenses(workspace, workspace.open("Foo.cls", "public class Foo {\n  void testA() {}\n}")).isEmpty());
  }

  private static List<String> complete(TestWorkspace workspace, String uri, int line, int character) throws Exception {
    CompletionParams params = new CompletionParams(new TextDocumentIdentifier(uri), new Position(line, character));
    // getLeft takes the plain item list from the Either the completion request answers with.
    return workspace.server.completion(params).get().getLeft().stream().map(CompletionItem::getLabel).collect(Collectors.toList());
  }

  @Test
  public void completesTheLocalsInScopeOfAWordAfterNoDot() throws Exception {
    TestWorkspace workspace = new TestWorkspace(null);
    String uri =
        workspace.open(
            "Foo.cls",
            "class Foo {\n  void run(String p) {\n    Integer outer;\n    if (p != null) {\n      Integer inner;\n"
                + "      acc.Na\n    }\n    { Integer sibling; }\n  }\n  void other(Integer q) { Integer elsewhere; }\n}");

    assertEquals(complete(workspace, uri, 5, 6), List.of("p", "inner", "outer"));
    // Column 12 is just past acc.Na, after a dot, where no locals are offered.
    assertTrue(complete(workspace, uri, 5, 12).isEmpty());
    // A line past the end of the document yields an empty list, not an error.
    assertTrue(complete(workspace, uri, 40, 0).isEmpty());
  }

  private static List<String> labels(List<ExceptionBreakpointInfo> infos) {
    return infos.stream().map(ExceptionBreakpointInfo::getLabel).collect(Collectors.toList());
  }

  @Test
  public void answersTheProjectsBreakpoints() throws Exception {
    TestWorkspace workspace = new TestWorkspace("ns");
    URI foo =
        URI.create(
            workspace.write(
                "force-app/main/default/classes/Foo.cls",
                "public class Foo {\n  public class Inner {\n    void run() {\n      Integer a = 1;\n"
                    + "      if (a > 0) {\n        a++;\n      }\n    }\n  }\n  Foo() {\n    run();\n  }\n"
                    + "  public class FooException extends Exception {}\n}"));
    URI bad = URI.create(workspace.write("force-app/BadException.cls", "public class BadException {}"));

    // There is one entry per class, inner ones included, under the typeref ns/Outer$Inner. Lines
    // are 1-based statement lines: run's body gives 4, 5 and 6, the constructor's call gives 11,
    // and closing braces give none. Classes without statements get an empty set. The expected
    // order is alphabetical by typeref.
    assertEquals(
        workspace.server.getDebuggerService().lineBreakpoints().get(),
        List.of(
            new LineBreakpointInfo(bad, "ns/BadException", Set.of()),
            new LineBreakpointInfo(foo, "ns/Foo", Set.of(11)),
            new LineBreakpointInfo(foo, "ns/Foo$FooException", Set.of()),
            new LineBreakpointInfo(foo, "ns/Foo$Inner", Set.of(4, 5, 6))));
    List<ExceptionBreakpointInfo> exceptions = workspace.server.getDebuggerService().exceptionBreakpoints().get();
    // Project exceptions come first with their file URI. BadException does not extend Exception,
    // so it is absent despite its name. System exceptions follow with a null URI and a Java-style
    // typeref.
    assertEquals(
        exceptions.subList(0, 2),
        List.of(
            new ExceptionBreakpointInfo(foo, "ns/Foo$FooException", "Foo.FooException"),
            new ExceptionBreakpointInfo(null, "com/salesforce/api/exception/DmlException", "System.DmlException")));
    // Checking from index 1 onward shows that FooException is the only project entry.
    assertEquals(labels(exceptions.subList(1, exceptions.size())), SYSTEM_EXCEPTIONS);
  }

  @Test
  public void answersOnlySystemExceptionsWithoutAProject() throws Exception {
    TestWorkspace workspace = new TestWorkspace(null);
    workspace.write("force-app/MyException.cls", "public class MyException extends Exception {}");

    // Without sfdx-project.json, a class on disk gives no line breakpoints, and its exception
    // class is left out of the list.
    assertTrue(workspace.server.getDebuggerService().lineBreakpoints().get().isEmpty());
    assertEquals(labels(workspace.server.getDebuggerService().exceptionBreakpoints().get()), SYSTEM_EXCEPTIONS);
  }

  private static String save(TestWorkspace workspace, String path, String text) throws Exception {
    workspace.server.didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(workspace.write(path, text))));
    // Strips folders and .cls, so force-app/Foo.cls is expected at .sfdx/typings/lwc/Foo.d.ts;
    // null below means no typings file was written.
    String typings = ".sfdx/typings/lwc/" + path.replaceAll(".*/|\\.cls", "") + ".d.ts";
    return Files.exists(workspace.root.resolve(typings)) ? Files.readString(workspace.root.resolve(typings)) : null;
  }

  @Test
  public void writesTypeDefinitionsOfAuraEnabledMethodsAndSObjectFields() throws Exception {
    // An empty namespace still writes sfdx-project.json, so a project exists.
    TestWorkspace workspace = new TestWorkspace("");

    // Only @AuraEnabled methods get a module. Their parameters become fields of one param object
    // typed any, and a method with no parameters takes none. plain gets nothing.
    assertEquals(
        save(
            workspace,
            "force-app/Foo.cls",
            "public class Foo {\n  @AuraEnabled(cacheable=true)\n  public static List<String> getThings(String name, Integer max) {}\n"
                + "  @AuraEnabled public static String hello() { return 'hi'; }\n  public void plain() {}\n}"),
        "declare module \"@salesforce/apex/Foo.getThings\" {\n"
            + "    export default function getThings(param: {name: any, max: any}): Promise<any>;\n}\n"
            + "declare module \"@salesforce/apex/Foo.hello\" {\n    export default function hello(): Promise<any>;\n}\n");
    // A class under .sfdx/tools/sobjects gives one schema module per field, and its constructor
    // gives none.
    assertEquals(
        save(
            workspace,
            ".sfdx/tools/sobjects/standardObjects/Account.cls",
            "global class Account {\n  global Id Id;\n  global String Name;\n  global Account() {}\n}"),
        "declare module \"@salesforce/schema/Account.Id\" {\n    const Id:any;\n    export default Id;\n}\n"
            + "declare module \"@salesforce/schema/Account.Name\" {\n    const Name:any;\n    export default Name;\n}\n");
  }

  @Test
  public void writesNoTypeDefinitionsWithoutAModuleOrAProject() throws Exception {
    // A project with no @AuraEnabled method writes no typings file.
    assertEquals(save(new TestWorkspace(""), "force-app/Bar.cls", "public class Bar {\n  void plain() {}\n}"), null);
    // Without a project, even an @AuraEnabled method writes nothing.
    assertEquals(save(new TestWorkspace(null), "Foo.cls", "public class Foo {\n  @AuraEnabled static void go() {}\n}"), null);
  }
}
