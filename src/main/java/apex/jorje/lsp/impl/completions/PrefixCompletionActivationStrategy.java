package apex.jorje.lsp.impl.completions;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.impl.document.BadLocationException;
import apex.jorje.lsp.impl.utils.Locations;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import org.eclipse.lsp4j.Position;

/** Decides from the text before the cursor which names a completion may offer. */
public class PrefixCompletionActivationStrategy {
  private final Document document;
  private final Position position;

  @Inject
  public PrefixCompletionActivationStrategy(@Assisted Document document, @Assisted Position position) {
    this.document = document;
    this.position = position;
  }

  /** True when the word at the cursor does not follow a dot; false for a position outside. */
  public boolean shouldSuggestTopLevel() {
    String text = document.getText();
    int offset;
    try {
      offset = Locations.getOffset(document, position);
    } catch (BadLocationException e) {
      return false;
    }
    // Start of the cursor's line, on the assumption that the offset counts characters from the
    // line start.
    int lineOffset = offset - position.getCharacter();
    // A negative character is checked first, before substring could be given a start past its end.
    // A span that crosses a newline means the character lies beyond the line's end.
    if (position.getCharacter() < 0 || offset > text.length() || text.substring(lineOffset, offset).contains("\n")) {
      return false;
    }
    int start = offset;
    // Walks back over the identifier being typed. For "a.bc" with offset 4, start stops at 2, and
    // the '.' before it returns false.
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
      start--;
    }
    return start == 0 || text.charAt(start - 1) != '.';
  }
}
