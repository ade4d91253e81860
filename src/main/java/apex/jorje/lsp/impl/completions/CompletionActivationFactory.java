/*
 * Guice generates this factory; each call passes the document and position to the strategy's two
 * @Assisted constructor parameters, which are told apart by type.
 */
package apex.jorje.lsp.impl.completions;

import apex.jorje.lsp.api.document.Document;

import org.eclipse.lsp4j.Position;

/** Built by Guice's FactoryModuleBuilder. */
public interface CompletionActivationFactory {
  PrefixCompletionActivationStrategy createPrefixBasedStrategy(Document document, Position position);
}
