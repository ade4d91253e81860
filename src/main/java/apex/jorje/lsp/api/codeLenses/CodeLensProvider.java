/*
 * Contract for a document's code lenses; the server hands back whatever list the bound
 * implementation returns.
 */
package apex.jorje.lsp.api.codeLenses;

import java.util.List;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;

public interface CodeLensProvider {
  List<? extends CodeLens> provideCodeLenses(CodeLensParams params);
}
