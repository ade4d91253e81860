// Stand-in for the Apex compiler, not the compiler: resolves the built-in System types.
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SymbolResolver {
  /** System.DmlException and the like. */
  public List<TypeInfo> getSystemTypes() {
    // Only ten names; Apex's System namespace holds more.
    return Stream.of(
            "DmlException", "ListException", "MathException", "NullPointerException",
            "QueryException", "TypeException", "Database", "Math", "String", "Test")
        .map(name -> new TypeInfo("System." + name, name))
        .collect(Collectors.toList());
  }
}
