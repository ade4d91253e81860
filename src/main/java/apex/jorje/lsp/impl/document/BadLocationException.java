package apex.jorje.lsp.impl.document;

/** A position that lies outside a document. */
public class BadLocationException extends Exception {
  /**
   * Checked, so every caller that maps a position must handle it.
   */
  public BadLocationException(String message) {
    super(message);
  }
}
