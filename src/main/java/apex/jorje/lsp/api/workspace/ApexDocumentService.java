package apex.jorje.lsp.api.workspace;

import apex.jorje.lsp.api.document.Document;

import java.net.URI;
import java.util.Optional;

/** Holds the text and namespace of the documents that the editor has open. */
public interface ApexDocumentService {
  /**
   * The server passes the whole text of a document here on open and on every change.
   */
  void store(URI uri, String source);

  void store(URI uri, String source, String namespace);

  Optional<Document> retrieve(URI uri);

  String retrieveNamespace(URI uri);

  void remove(URI uri);

  boolean isFauxClass(URI uri);

  void addFauxClass(URI uri);
}
