/*
 * Answers the editor's protocol messages by routing each one to an injected service. initialize
 * must come first: it sets the project root that the typings and project lookups read later. Open,
 * change and close notifications keep the document service's copy of each file current, and a save
 * turns that stored copy into TypeScript definitions. Code lens and completion requests are
 * answered right away from the bound providers.
 */
package apex.jorje.lsp.impl;

import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.debug.DebuggerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.typings.ApexTypeDefinitionService;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The language server the editor talks to; it hands each request to the service for it. */
@Singleton
public class ApexLanguageServer implements LanguageServer, TextDocumentService, WorkspaceService {
  private static final Logger logger = LoggerFactory.getLogger(ApexLanguageServer.class);

  /**
   * All six collaborators come from the injector; documentService is the only place document text
   * is kept between messages.
   */
  private final ApexDocumentService documentService;
  private final SfdxProjects sfdxProjects;
  private final CodeLensProvider codeLensProvider;
  private final CompletionStrategy completionStrategy;
  private final DebuggerService debuggerService;
  private final ApexTypeDefinitionService typeDefinitionService;

  @Inject
  public ApexLanguageServer(
      ApexDocumentService documentService,
      SfdxProjects sfdxProjects,
      CodeLensProvider codeLensProvider,
      CompletionStrategy completionStrategy,
      DebuggerService debuggerService,
      ApexTypeDefinitionService typeDefinitionService) {
    this.documentService = documentService;
    this.sfdxProjects = sfdxProjects;
    this.codeLensProvider = codeLensProvider;
    this.completionStrategy = completionStrategy;
    this.debuggerService = debuggerService;
    this.typeDefinitionService = typeDefinitionService;
  }

  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
    // A null root URI leaves the root unset, and later project lookups then find no project.
    sfdxProjects.setRoot(params.getRootUri());
    TextDocumentSyncOptions sync = new TextDocumentSyncOptions();
    sync.setOpenClose(true);
    // Full sync makes every change notification carry the whole text, which is why didChange can
    // store the last change as the document.
    sync.setChange(TextDocumentSyncKind.Full);
    // The client is asked not to send text on save, so didSave works from the text stored by the
    // last open or change.
    sync.setSave(new SaveOptions(false));
    ServerCapabilities capabilities = new ServerCapabilities();
    capabilities.setTextDocumentSync(sync);
    // With resolve turned off, the client asks for lenses but never sends codeLens/resolve
    // requests.
    capabilities.setCodeLensProvider(new CodeLensOptions(false));
    // A default CompletionOptions announces no trigger characters.
    capabilities.setCompletionProvider(new CompletionOptions());
    return CompletableFuture.completedFuture(new InitializeResult(capabilities));
  }

  @Override
  public CompletableFuture<Object> shutdown() {
    // Nothing is released here; the process ends only when exit arrives.
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void exit() {
    // Ends the JVM with status 0 whether or not shutdown came first.
    System.exit(0);
  }

  @Override
  public TextDocumentService getTextDocumentService() {
    // The server is its own document and workspace service, so those notifications reach the
    // methods below on this instance.
    return this;
  }

  @Override
  public WorkspaceService getWorkspaceService() {
    return this;
  }

  /**
   * lsp4j registers the delegate's annotated requests on the same connection, under the "debugger"
   * segment.
   */
  @JsonDelegate
  public DebuggerService getDebuggerService() {
    return debuggerService;
  }

  @Override
  public void didOpen(DidOpenTextDocumentParams params) {
    // The URI string from the client is parsed as is, so the same spelling must be used by every
    // later message for the same file.
    documentService.store(
        URI.create(params.getTextDocument().getUri()), params.getTextDocument().getText());
  }

  @Override
  public void didChange(DidChangeTextDocumentParams params) {
    // Only the last change is stored; under full sync it holds the whole current text. An empty
    // change list makes Iterables.getLast throw NoSuchElementException.
    documentService.store(
        URI.create(params.getTextDocument().getUri()),
        Iterables.getLast(params.getContentChanges()).getText());
  }

  @Override
  public void didClose(DidCloseTextDocumentParams params) {
    // After removal, a save of this URI finds no stored document and writes no typings.
    documentService.remove(URI.create(params.getTextDocument().getUri()));
  }

  @Override
  public void didSave(DidSaveTextDocumentParams params) {
    URI uri = URI.create(params.getTextDocument().getUri());
    // Saves of documents that were never opened, or were already closed, do nothing.
    documentService
        .retrieve(uri)
        .ifPresent(
            doc -> {
              try {
                typeDefinitionService.generateTypeDefinitions(doc);
              } catch (IOException e) {
                // The failure is only logged, so one unwritable typings file does not fail the
                // save notification.
                logger.error("Could not write the type definitions of {}", uri, e);
              }
            });
  }

  @Override
  public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
    return CompletableFuture.completedFuture(codeLensProvider.provideCodeLenses(params));
  }

  @Override
  public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(
      CompletionParams params) {
    // Items are computed on the calling thread; the future is already complete when returned.
    return CompletableFuture.completedFuture(
        Either.forLeft(completionStrategy.provideCompletions(params)));
  }

  @Override
  public void didChangeConfiguration(DidChangeConfigurationParams params) {}

  @Override
  public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {}
}
