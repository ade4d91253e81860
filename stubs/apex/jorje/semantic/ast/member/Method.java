// Stand-in for the Apex compiler, not the compiler: a method or constructor declaration.
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import java.util.List;

import javax.annotation.Nullable;

public final class Method {
  private final MethodInfo methodInfo;
  private final Location loc;
  private final List<LocalInfo> parameters;
  @Nullable private final BlockStatement body;

  public Method(
      MethodInfo methodInfo, Location loc, List<LocalInfo> parameters, @Nullable BlockStatement body) {
    this.methodInfo = methodInfo;
    this.loc = loc;
    this.parameters = parameters;
    this.body = body;
  }

  public MethodInfo getMethodInfo() {
    return methodInfo;
  }

  /** The method name. */
  public Location getLoc() {
    return loc;
  }

  public Location getBodyLocation() {
    return body == null ? Locations.NONE : body.getLoc();
  }

  @Nullable
  public BlockStatement getBody() {
    return body;
  }

  /** The parameters. */
  public LocalInfo.Locals getLocals() {
    return new LocalInfo.Locals(parameters);
  }
}
