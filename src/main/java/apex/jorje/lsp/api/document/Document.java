package apex.jorje.lsp.api.document;

import apex.jorje.lsp.impl.document.BadLocationException;

import java.net.URI;

/** The text of one source file. */
public interface Document {
  /**
   * Also serves as the known name of the document's compiled source.
   */
  URI getUri();

  String getText();

  /** The offset at which a line, counted from 0, starts. */
  int getLineOffset(int line) throws BadLocationException;
}
