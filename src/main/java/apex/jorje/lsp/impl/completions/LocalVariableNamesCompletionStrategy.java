/*
 * Offers the names of local variables that are in scope at the cursor as completion items. A
 * prefix-based activation strategy first decides whether top-level suggestions apply. If they do,
 * the LSP line and character are turned into an absolute offset. The document is compiled, and the
 * code unit whose key matches the document URI is walked by MethodVisitor as an additional
 * validation pass. The visitor collects the locals of the method whose body holds the offset, plus
 * the locals of each real block that holds it. Those locals become CompletionItems. A
 * BadLocationException is logged and leaves the list empty.
 */
package apex.jorje.lsp.impl.completions;

import apex.jorje.data.Locations;
import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.utils.CodeUnits;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.document.BadLocationException;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LocalVariableNamesCompletionStrategy implements CompletionStrategy {

  private static final Logger logger =
      LoggerFactory.getLogger(LocalVariableNamesCompletionStrategy.class);

  private final ApexCompilerService compilerService;
  private final ApexDocumentService documentService;
  private final CompletionActivationFactory factory;

  @Inject
  public LocalVariableNamesCompletionStrategy(
      ApexCompilerService compilerService,
      ApexDocumentService documentService,
      CompletionActivationFactory factory) {
    this.compilerService = compilerService;
    this.documentService = documentService;
    this.factory = factory;
  }

  @Override
  public List<CompletionItem> provideCompletions(TextDocumentPositionParams params) {
    Optional<Document> optDoc =
        documentService.retrieve(URI.create(params.getTextDocument().getUri()));
    // Stays empty when the document is missing, when the strategy declines, or when the offset
    // can't be resolved.
    List<CompletionItem> items = Lists.newArrayList();
    optDoc.ifPresent(
        doc -> {
          PrefixCompletionActivationStrategy strategy =
              factory.createPrefixBasedStrategy(doc, params.getPosition());
          try {
            if (strategy.shouldSuggestTopLevel()) {

              int lineOffset = doc.getLineOffset(params.getPosition().getLine());
              // An example: if the cursor's line starts at offset 120 and the cursor is at
              // character 7, the offset is 127.
              int offset = lineOffset + params.getPosition().getCharacter();
              MethodVisitor methodVisitor = new MethodVisitor(offset);

              CodeUnit codeUnit =
                  CodeUnits.getMatchingElement(
                      compilerService.compile(doc, ParserEngine.HiddenTokenBehavior.IGNORE, true),
                      doc.getUri().toString());
              codeUnit.additionalValidate(methodVisitor);
              items.addAll(methodVisitor.applicableLocals());
            }
          } catch (BadLocationException ble) {
            logger.error("Encountered a bad location while providing completion", ble);
          }
        });
    return items;
  }

  /**
   * Holds scope state between callbacks, so a fresh instance is made for each completion request.
   */
  static final class MethodVisitor extends AstVisitor<AdditionalPassScope> {
    final int activationOffset;

    @Nullable
    Collection<LocalInfo> activeScope;

    MethodVisitor(int activationOffset) {
      this.activationOffset = activationOffset;
    }

    @Override
    protected boolean defaultVisit() {
      return true;
    }

    @Override
    public void visitEnd(BlockStatement node, AdditionalPassScope scope) {
      // The parent's visitEnd runs first, then this block's locals are added.
      super.visitEnd(node, scope);

      int startIndex = node.getLoc().getStartIndex();
      int endIndex = node.getLoc().getEndIndex();

      // Both ends are inclusive, so a cursor right at a brace still counts as inside. Blocks with
      // non-real locations are skipped. Nested blocks that all hold the offset each add their
      // locals, while blocks that don't hold the cursor add none.
      if (activationOffset >= startIndex
          && endIndex >= activationOffset
          && Locations.isReal(node.getLoc())
          && activeScope != null) {
        activeScope.addAll(node.getLocals().all());
      }
    }

    @Override
    public boolean visit(Method node,AdditionalPassScope scope) {
      int startIndex = node.getBodyLocation().getStartIndex();
      int endIndex = node.getBodyLocation().getEndIndex();

      // Each matching method replaces activeScope with a new list seeded with its own locals, so
      // the last method matched wins. The isReal test uses the method's location, not its body
      // location.
      if (activationOffset >= startIndex
          && activationOffset <= endIndex
          && Locations.isReal(node.getLoc())) {
        activeScope = Lists.newArrayList();
        activeScope.addAll(node.getLocals().all());
      }

      return true;
    }

    /**
     * Returns an empty list when no method enclosed the offset.
     */
    List<CompletionItem> applicableLocals() {
      List<CompletionItem> completionItems = Lists.newArrayList();

      if (activeScope != null) {
        completionItems.addAll(
            activeScope
                .stream()
                .map(CompletionItemTransformer::transform)
                .collect(Collectors.toList()));
      }

      return completionItems;
    }
  }
}
