// Stand-in for the Apex compiler, not the compiler: a span of source text.
package apex.jorje.data;

/** Line and column count from 1; the start index from 0, the end index is exclusive. */
public record Location(int getLine, int getColumn, int getStartIndex, int getEndIndex) {}
