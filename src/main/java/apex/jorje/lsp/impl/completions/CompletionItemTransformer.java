/*
 * Turns compiler symbols and index ids into completion items for the editor.
 */
package apex.jorje.lsp.impl.completions;

import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;

public final class CompletionItemTransformer {
  private CompletionItemTransformer() {}

  public static CompletionItem transform(LocalInfo local) {
    // The local's name is the label the editor inserts, and its type string goes into the detail.
    CompletionItem item = new CompletionItem(local.getName());
    item.setKind(CompletionItemKind.Variable);
    item.setDetail(local.getType());
    return item;
  }

  /** One item a type: its name alone for an empty namespace argument, else Namespace.Name. */
  public static List<CompletionItem> transform(String namespace, List<ApexTypeId> typeIds) {
    // The namespace argument only chooses the form; the prefix comes from each id. For
    // ApexTypeId("System", "DmlException"), "" gives "DmlException" and "System" gives
    // "System.DmlException".
    return typeIds.stream()
        .map(
            id ->
                new CompletionItem(
                    namespace.isEmpty() ? id.name() : id.namespace() + "." + id.name()))
        .collect(Collectors.toList());
  }
}
