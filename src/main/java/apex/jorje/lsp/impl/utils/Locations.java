/*
 * Converts compiler source locations into LSP ranges and locations, and LSP positions into
 * character offsets within a document.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.impl.document.BadLocationException;

import java.net.URI;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class Locations {

    private Locations() {}

    public static Location from(URI doc, apex.jorje.data.Location jorjeLoc) {
        return new Location(doc.toString(), Ranges.from(jorjeLoc));
    }

    public static int getOffset(Document document, Position position) throws BadLocationException {
        // The offset is the start of the line plus the character; a line starting at 40 with
        // character 5 gives 45.
        return document.getLineOffset(position.getLine()) + position.getCharacter();
    }

    public static class Ranges {

        private Ranges() {}

        public static Range from(apex.jorje.data.Location loc) {
            assert loc.getStartIndex() > -1 : "Negative start index provided";
            assert loc.getEndIndex() > -1 : "Negative end index provided";
            assert loc.getEndIndex() >= loc.getStartIndex() : "End index greater than start index";

            final int normalizedLine = loc.getLine() >= 1 ? loc.getLine() - 1 : 0;
            final int tokenStartCol = loc.getColumn() >= 1 ? loc.getColumn() - 1 : 0;
            final int tokenLength = loc.getEndIndex() - loc.getStartIndex();
            // The range stays on one line: start index 10 and end index 16 at column 4 end at
            // column 10.
            final int tokenEndCol = tokenStartCol + tokenLength;

            return new Range(
                    new Position(normalizedLine, tokenStartCol),
                    new Position(normalizedLine, tokenEndCol));
        }
    }
}
