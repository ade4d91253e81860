// Stand-in for the Apex compiler, not the compiler: a field or property declaration.
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;

public final class Field {
  private final String name;
  private final Location loc;

  public Field(String name, Location loc) {
    this.name = name;
    this.loc = loc;
  }

  public String getName() {
    return name;
  }

  public Location getLoc() {
    return loc;
  }
}
