/*
 * Builds "run test" code lenses for an Apex document. provideCodeLenses looks up the document by
 * its URI and compiles it with hidden tokens ignored and apiMode on. The nested Visitor is passed
 * in as an extra AST pass. The visitor appends a lens to a list it shares with provideCodeLenses
 * for each class, and for each method, whose modifiers mark it as a test. Each lens holds a
 * command whose id and title are fixed constants and whose single argument names the class or the
 * Type.method pair. The lens sits at column 0 of the node's line.
 */
package apex.jorje.lsp.impl.codeLens;

import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ApexTestRunCodeLensesProvider implements CodeLensProvider {

  /**
   * Command ids and titles placed on every lens; the id is the value sent back when a lens is
   * clicked, so it has to match a command the client registers.
   */
  private static final String APEX_TEST_CLASS_COMMAND_REFERENCE_ID =
      "sfdx.force.apex.test.class.run.delegate";
  private static final String APEX_TEST_CLASS_TITLE = "Run All Tests";

  private static final String APEX_TEST_METHOD_COMMAND_REFERENCE_ID =
      "sfdx.force.apex.test.method.run.delegate";
  private static final String APEX_TEST_METHOD_TITLE = "Run Test";

  private final ApexCompilerService compilerService;
  private final ApexDocumentService documentService;

  @Inject
  public ApexTestRunCodeLensesProvider(
      ApexCompilerService compilerService, ApexDocumentService documentService) {
    this.compilerService = compilerService;
    this.documentService = documentService;
  }

  @SuppressWarnings("WeakerAccess")
  public static Command generateTestClassCommand(String className) {
    return new Command(
        APEX_TEST_CLASS_TITLE,
        APEX_TEST_CLASS_COMMAND_REFERENCE_ID,
        Lists.newArrayList(className));
  }

  @SuppressWarnings("WeakerAccess")
  public static Command generateTestMethodCommand(String methodName) {
    // The only argument is the "Type.method" label built by the visitor.
    return new Command(
        APEX_TEST_METHOD_TITLE, APEX_TEST_METHOD_COMMAND_REFERENCE_ID, Lists.newArrayList(methodName));
  }

  @Override
  public List<? extends CodeLens> provideCodeLenses(CodeLensParams params) {
    List<CodeLens> codeLenses = Lists.newLinkedList();

    // If no document is stored under this URI, nothing is compiled and an empty list is returned.
    Optional<Document> optDoc = documentService.retrieve(URI.create(params.getTextDocument().getUri()));
    optDoc.ifPresent(
        doc -> {
          Visitor visitor = new Visitor(codeLenses);
          // The visitor writes into codeLenses, so the list returned below is the same one the
          // compile pass fills.
          compilerService.compile(doc, visitor, ParserEngine.HiddenTokenBehavior.IGNORE, true);
        });

    return codeLenses;
  }

  static final class Visitor extends AstVisitor<AdditionalPassScope> {
    private final List<CodeLens> codeLenses;

    Visitor(List<CodeLens> codeLenses) {
      this.codeLenses = codeLenses;
    }

    @Override
    public boolean defaultVisit() {
      // Returning true for every node kind keeps the walk going into child nodes, so methods
      // inside a class and inner classes are reached too.
      return true;
    }

    @Override
    public void visitEnd(UserClass node, AdditionalPassScope p) {
      // Only classes with the test modifier get a lens; the command argument is the class's Apex
      // name.
      if (node.getModifiers().getModifiers().isTest()) {
        Command cmd = generateTestClassCommand(node.getDefiningType().getApexName());
        CodeLens codeLens = createCodeLens(cmd, node.getLoc().getLine());
        codeLenses.add(codeLens);
      }
    }

    @Override
    public void visitEnd(Method node, AdditionalPassScope p) {
      MethodInfo methodInfo = node.getMethodInfo();

      if (methodInfo.getModifiers().isTest()) {
        // A test method testFoo in class MyTests gives the label "MyTests.testFoo".
        String label =
            methodInfo.getDefiningType().getApexName() + "." + methodInfo.getCanonicalName();

        Command cmd = generateTestMethodCommand(label);
        CodeLens codeLens = createCodeLens(cmd, node.getLoc().getLine());
        codeLenses.add(codeLens);
      }
    }
  }

  public static CodeLens createCodeLens(Command cmd, int line) {
    CodeLens codeLens = new CodeLens();
    codeLens.setCommand(cmd);
    Position position = new Position();
    position.setLine(line - 1);
    codeLens.setRange(new Range(position, position));
    return codeLens;
  }
}
