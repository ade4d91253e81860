// Stand-in for the Apex compiler, not the compiler: a statement and the statements it holds.
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;

import java.util.List;

public class Statement {
  private final Location loc;
  private final List<Statement> children;

  public Statement(Location loc, List<Statement> children) {
    this.loc = loc;
    this.children = children;
  }

  public Location getLoc() {
    return loc;
  }

  public List<Statement> getChildren() {
    return children;
  }
}
