/*
 * Builds the server's object graph with Guice and serves it over the process's standard streams.
 * configure maps each service interface to the class that implements it and has Guice generate the
 * two factories. main then asks the injector for the language server, and Guice builds each
 * constructor argument through these bindings.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.debug.DebuggerService;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.ApexLanguageServer;
import apex.jorje.lsp.impl.codeLens.ApexTestRunCodeLensesProvider;
import apex.jorje.lsp.impl.completions.CompletionActivationFactory;
import apex.jorje.lsp.impl.completions.LocalVariableNamesCompletionStrategy;
import apex.jorje.lsp.impl.debug.ApexDebuggerService;
import apex.jorje.lsp.impl.services.StandardApexCompilerService;
import apex.jorje.lsp.impl.workspace.StandardApexDocumentService;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import org.eclipse.lsp4j.launch.LSPLauncher;

/** Starts the language server over standard input and output; also the module that joins it. */
public class ApexLanguageServerLauncher extends AbstractModule {
  @Override
  protected void configure() {
    bind(ApexCompilerService.class).to(StandardApexCompilerService.class);
    bind(ApexDocumentService.class).to(StandardApexDocumentService.class);
    bind(CodeLensProvider.class).to(ApexTestRunCodeLensesProvider.class);
    bind(CompletionStrategy.class).to(LocalVariableNamesCompletionStrategy.class);
    bind(DebuggerService.class).to(ApexDebuggerService.class);
    // FactoryModuleBuilder implements each factory interface at runtime: a factory method builds
    // its return type through that type's @Inject constructor, filling the @Assisted parameters
    // from the method's arguments and the rest from these bindings.
    install(new FactoryModuleBuilder().build(VisitorFactory.class));
    install(new FactoryModuleBuilder().build(CompletionActivationFactory.class));
  }

  public static void main(String[] args) throws Exception {
    // The injector is created once, so each @Singleton service it builds is shared by everything
    // that asks for it.
    ApexLanguageServer server =
        Guice.createInjector(new ApexLanguageServerLauncher()).getInstance(ApexLanguageServer.class);
    // get() keeps main waiting until listening ends, so the process lives as long as the
    // connection does.
    LSPLauncher.createServerLauncher(server, System.in, System.out).startListening().get();
  }
}
