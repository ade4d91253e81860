// Stand-in for the Apex compiler, not the compiler: a parameter, local variable or field; its type as written, such as List<Account>.
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;

import java.util.List;

public record LocalInfo(String getName, String getType, Location getLoc) {
  /** The variables of a scope. */
  public record Locals(List<LocalInfo> all) {}
}
