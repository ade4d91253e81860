// Stand-in for the Apex compiler, not the compiler: a parameter or local variable.
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;

import java.util.List;

public final class LocalInfo {
  private final String name;
  private final String type;
  private final Location loc;

  public LocalInfo(String name, String type, Location loc) {
    this.name = name;
    this.type = type;
    this.loc = loc;
  }

  public String getName() {
    return name;
  }

  /** The type as written, such as List<Account>. */
  public String getType() {
    return type;
  }

  public Location getLoc() {
    return loc;
  }

  /** The variables of a scope. */
  public record Locals(List<LocalInfo> all) {}
}
