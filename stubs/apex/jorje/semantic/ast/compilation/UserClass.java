// Stand-in for the Apex compiler, not the compiler: a class declaration.
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public final class UserClass extends Compilation {
  private final TypeInfo definingType;
  private final ModifierNode modifiers;
  private final Location loc;
  @Nullable private final String superClass;
  private final List<Field> fields = new ArrayList<>();
  private final List<Method> methods = new ArrayList<>();
  private final List<UserClass> innerClasses = new ArrayList<>();

  public UserClass(
      TypeInfo definingType, ModifierNode modifiers, Location loc, @Nullable String superClass) {
    this.definingType = definingType;
    this.modifiers = modifiers;
    this.loc = loc;
    this.superClass = superClass;
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  public ModifierNode getModifiers() {
    return modifiers;
  }

  /** The class name. */
  public Location getLoc() {
    return loc;
  }

  /** The type after extends, as written, or null. */
  @Nullable
  public String getSuperClass() {
    return superClass;
  }

  public List<Field> getFields() {
    return fields;
  }

  public List<Method> getMethods() {
    return methods;
  }

  public List<UserClass> getInnerClasses() {
    return innerClasses;
  }
}
