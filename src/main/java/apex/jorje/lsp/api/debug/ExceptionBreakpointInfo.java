package apex.jorje.lsp.api.debug;

import java.net.URI;

/** An exception type the debugger can break on; System exceptions have no URI. */
public record ExceptionBreakpointInfo(URI uri, String typeref, String label) {
  /**
   * A getter-style name for the label, beside the record's own label().
   */
  public String getLabel() {
    return label;
  }
}
