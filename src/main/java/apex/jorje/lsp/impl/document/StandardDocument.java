/*
 * Keeps one file's URI and text unchanged, and finds line starts by scanning the text for '\n'.
 */
package apex.jorje.lsp.impl.document;

import apex.jorje.lsp.api.document.Document;

import java.net.URI;

public final class StandardDocument implements Document {
  private final URI uri;
  private final String text;

  public StandardDocument(URI uri, String text) {
    this.uri = uri;
    this.text = text;
  }

  @Override
  public URI getUri() {
    return uri;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public int getLineOffset(int line) throws BadLocationException {
    int offset = 0;
    for (int i = 0; i < line && offset >= 0; i++) {
      offset = text.indexOf('\n', offset);
      offset = offset < 0 ? -1 : offset + 1;
    }
    // Negative lines skip the loop and are rejected here, as are lines past the last newline.
    if (line < 0 || offset < 0) {
      throw new BadLocationException("Line " + line + " is outside " + uri);
    }
    return offset;
  }
}
