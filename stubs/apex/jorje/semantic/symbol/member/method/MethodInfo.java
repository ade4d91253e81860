// Stand-in for the Apex compiler, not the compiler: a method's signature.
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class MethodInfo {
  private final TypeInfo definingType;
  private final String canonicalName;
  private final ModifierGroup modifiers;

  /** The canonical name of a constructor is {@code <init>}. */
  public MethodInfo(TypeInfo definingType, String canonicalName, ModifierGroup modifiers) {
    this.definingType = definingType;
    this.canonicalName = canonicalName;
    this.modifiers = modifiers;
  }

  public TypeInfo getDefiningType() {
    return definingType;
  }

  public String getCanonicalName() {
    return canonicalName;
  }

  public ModifierGroup getModifiers() {
    return modifiers;
  }
}
