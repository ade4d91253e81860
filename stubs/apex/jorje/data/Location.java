// Stand-in for the Apex compiler, not the compiler: a span of source text.
package apex.jorje.data;

/** Line and column count from 1; the start index from 0, the end index is exclusive. */
public final class Location {
  private final int line;
  private final int column;
  private final int startIndex;
  private final int endIndex;

  public Location(int line, int column, int startIndex, int endIndex) {
    this.line = line;
    this.column = column;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }
}
