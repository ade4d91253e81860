// Stand-in for the Apex compiler, not the compiler: a block in braces.
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import java.util.List;

public final class BlockStatement extends Statement {
  private final List<LocalInfo> locals;

  public BlockStatement(Location loc, List<Statement> statements, List<LocalInfo> locals) {
    super(loc, statements);
    this.locals = locals;
  }

  /** The variables declared directly in this block, and a loop's or catch's variable. */
  public LocalInfo.Locals getLocals() {
    return new LocalInfo.Locals(locals);
  }
}
