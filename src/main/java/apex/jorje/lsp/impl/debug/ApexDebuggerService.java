/*
 * Gathers debugger breakpoint targets across the project. Both methods walk the map from
 * SfdxProjects, which pairs a key string with a set of URIs. Each stored document is compiled with
 * that key as its typeref and apiMode on, and a visitor runs over the code unit that matches the
 * document URI. Line breakpoints come from LineBreakpointVisitor's typeref-to-lines map. Exception
 * breakpoints come from user-defined exceptions, plus types in the Apex index whose names start
 * with "System." and end with "Exception". All work is done on the calling thread, and the result
 * is returned as a completed future. Any exception discards the partial results and completes the
 * future with null.
 */
package apex.jorje.lsp.impl.debug;

import apex.jorje.lsp.api.debug.DebuggerService;
import apex.jorje.lsp.api.debug.ExceptionBreakpointInfo;
import apex.jorje.lsp.api.debug.LineBreakpointInfo;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.utils.CodeUnits;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.completions.CompletionItemTransformer;
import apex.jorje.lsp.impl.index.ApexIndex;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.lsp.impl.visitors.ExceptionBreakpointVisitor;
import apex.jorje.lsp.impl.visitors.LineBreakpointVisitor;
import apex.jorje.semantic.compiler.CodeUnit;

import com.google.common.collect.Lists;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;

import org.eclipse.jdt.internal.core.nd.IReader;
import org.eclipse.lsp4j.CompletionItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApexDebuggerService implements DebuggerService {

  private static final Logger logger = LoggerFactory.getLogger(ApexDebuggerService.class);

  /**
   * Used both as the prefix for the fuzzy index search and as the qualifier on system exception
   * labels.
   */
  private static final String SYSTEM_DOT = "System.";

  private static final String EXCEPTION_TYPEREF_PREFIX = "com/salesforce/api/exception/";

  private static final String EXCEPTION_NAME_SUFFIX = "Exception";

  private final ApexDocumentService apexDocumentService;

  private final ApexCompilerService compilerService;

  private final SfdxProjects sfdxProjectUtil;

  private final Provider<ApexIndex> apexIndexProvider;

  @Inject
  public ApexDebuggerService(
      ApexDocumentService apexDocumentService,
      ApexCompilerService compilerService,
      SfdxProjects sfdxProjectUtil,
      Provider<ApexIndex> apexIndexProvider) {
    this.apexDocumentService = apexDocumentService;
    this.compilerService = compilerService;
    this.sfdxProjectUtil = sfdxProjectUtil;
    this.apexIndexProvider = apexIndexProvider;
  }

  /** Returns the user defined line breakpoint info synchronously */
  @Override
  public CompletableFuture<List<LineBreakpointInfo>> lineBreakpoints() {
    List<LineBreakpointInfo> result = Lists.newArrayList();

    try {
      // The map key is passed to compile as the typeref for every URI in its set.
      Map<String, Set<URI>> apexUris = sfdxProjectUtil.getSfdxFiles();

      for (Map.Entry<String, Set<URI>> entry : apexUris.entrySet()) {
        for (URI apexUri : entry.getValue()) {
          Optional<Document> optDoc = apexDocumentService.retrieve(apexUri);

          optDoc.ifPresent(
              doc -> {
                LineBreakpointVisitor visitor = new LineBreakpointVisitor();
                CodeUnit codeUnit =
                    CodeUnits.getMatchingElement(
                        compilerService.compile(doc, entry.getKey(), true), doc.getUri().toString());
                codeUnit.additionalValidate(visitor);
                Map<String, TreeSet<Integer>> lineNumberMapping = visitor.getLineNumberMapping();

                // One LineBreakpointInfo per typeref found in the file, holding that typeref's
                // sorted set of line numbers.
                for (String typeref : lineNumberMapping.keySet()) {
                  result.add(
                      new LineBreakpointInfo(apexUri, typeref, lineNumberMapping.get(typeref)));
                }
              });
        }
      }
    } catch (Exception e) {
      logger.error("Error trying to get line breakpoint info", e);
      // Callers get null, not an empty list, when any file or lookup fails.
      return CompletableFuture.completedFuture(null);
    }

    return CompletableFuture.completedFuture(result);
  }

  /** Send-back exception breakpoint info synchronously */
  @Override
  public CompletableFuture<List<ExceptionBreakpointInfo>> exceptionBreakpoints() {

    List<ExceptionBreakpointInfo> result = Lists.newArrayList();

    try {
      Map<String, Set<URI>> apexUris = sfdxProjectUtil.getSfdxFiles();

      for (Map.Entry<String, Set<URI>> entry : apexUris.entrySet()) {
        for (URI apexUri : entry.getValue()) {
          Optional<Document> optDoc = apexDocumentService.retrieve(apexUri);

          optDoc.ifPresent(
              doc -> {
                ExceptionBreakpointVisitor visitor = new ExceptionBreakpointVisitor();
                CodeUnit codeUnit =
                    CodeUnits.getMatchingElement(
                        compilerService.compile(doc, entry.getKey(), true), doc.getUri().toString());
                codeUnit.additionalValidate(visitor);
                // Maps each user-defined exception's typeref to the value passed as the third
                // constructor argument.
                Map<String, String> userDefinedExceptions = visitor.getUserDefinedExceptions();

                for (String typeref : userDefinedExceptions.keySet()) {
                  result.add(
                      new ExceptionBreakpointInfo(
                          apexUri, typeref, userDefinedExceptions.get(typeref)));
                }
              });
        }
      }

      ApexIndex apexIndex = apexIndexProvider.get();
      // The index read lock is held for the whole search and transform and released by
      // try-with-resources, even if an exception is thrown.
      try (IReader ignored = apexIndex.getNd().acquireReadLock()) {
        // Get system exceptions
        List<ApexTypeId> typeIds = apexIndex.fuzzyFindTypeIds(SYSTEM_DOT);
        // The empty first argument means no extra prefix is passed when turning the found type ids
        // into completion items.
        List<CompletionItem> completionItems = CompletionItemTransformer.transform("", typeIds);
        for (CompletionItem completionItem : completionItems) {
          // Only labels ending in "Exception" are kept. For example, "DmlException" becomes the
          // typeref "com/salesforce/api/exception/DmlException" with the label
          // "System.DmlException".
          if (completionItem.getLabel().endsWith(EXCEPTION_NAME_SUFFIX)) {
            result.add(
                new ExceptionBreakpointInfo(
                    null,
                    EXCEPTION_TYPEREF_PREFIX + completionItem.getLabel(),
                    SYSTEM_DOT + completionItem.getLabel()));
          }
        }
      }

    } catch (Exception e) {
      logger.error("Error trying to get exception breakpoint info ", e);
      return CompletableFuture.completedFuture(null);
    }

    // Sort the exceptions by name
    result.sort(Comparator.comparing(ExceptionBreakpointInfo::getLabel));

    return CompletableFuture.completedFuture(result);
  }
}
