// Stand-in for the Apex compiler, not the compiler: a method's signature; a constructor's canonical name is <init>.
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

public record MethodInfo(TypeInfo getDefiningType, String getCanonicalName, ModifierGroup getModifiers) {}
