// Stand-in for the Apex compiler, not the compiler: a method or constructor declaration; its location is its name's, its locals its parameters.
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import java.util.List;

import javax.annotation.Nullable;

public record Method(
    MethodInfo getMethodInfo, Location getLoc, List<LocalInfo> parameters, @Nullable BlockStatement getBody) {
  public Location getBodyLocation() {
    return getBody == null ? Locations.NONE : getBody.getLoc();
  }

  public LocalInfo.Locals getLocals() {
    return new LocalInfo.Locals(parameters);
  }
}
