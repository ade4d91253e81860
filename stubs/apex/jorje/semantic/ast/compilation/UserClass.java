// Stand-in for the Apex compiler, not the compiler: a class declaration; its location is its name's, its super class the type after extends as written, or null.
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

import javax.annotation.Nullable;

public record UserClass(
    TypeInfo getDefiningType,
    ModifierNode getModifiers,
    Location getLoc,
    @Nullable String getSuperClass,
    List<LocalInfo> getFields,
    List<Method> getMethods,
    List<UserClass> getInnerClasses)
    implements Compilation {}
