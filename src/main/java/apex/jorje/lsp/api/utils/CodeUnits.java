package apex.jorje.lsp.api.utils;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.List;

public final class CodeUnits {
  private CodeUnits() {}

  /** The unit whose source file's known name is the given URI. */
  public static CodeUnit getMatchingElement(List<CodeUnit> units, String uri) {
    // The first match wins. Throws NoSuchElementException when no unit's known name equals the
    // URI.
    return units.stream()
        .filter(unit -> uri.equals(unit.getSourceFile().getKnownName()))
        .findFirst()
        .orElseThrow();
  }
}
