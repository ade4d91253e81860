// Stand-in for the Apex compiler, not the compiler: the root of a compiled tree.
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.symbol.type.TypeInfo;

public interface Compilation {
  TypeInfo getDefiningType();
}
