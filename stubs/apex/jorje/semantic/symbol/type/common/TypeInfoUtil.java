// Stand-in for the Apex compiler, not the compiler: type helpers.
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;

public final class TypeInfoUtil {
  private TypeInfoUtil() {}

  public static boolean isTopLevel(TypeInfo type) {
    return !type.getTyperef().contains("$");
  }
}
