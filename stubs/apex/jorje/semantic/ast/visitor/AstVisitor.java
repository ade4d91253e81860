// Stand-in for the Apex compiler, not the compiler: a visitor over the tree.
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.Statement;

/** A visit returning true walks into the node's children; visitEnd follows every visit. */
public abstract class AstVisitor<T> {
  protected boolean defaultVisit() {
    return false;
  }

  public boolean visit(UserClass node, T scope) {
    return defaultVisit();
  }

  public void visitEnd(UserClass node, T scope) {}

  public boolean visit(Method node, T scope) {
    return defaultVisit();
  }

  public void visitEnd(Method node, T scope) {}

  public boolean visit(BlockStatement node, T scope) {
    return defaultVisit();
  }

  public void visitEnd(BlockStatement node, T scope) {}

  /** Every statement that is not a block. */
  public boolean visit(Statement node, T scope) {
    return defaultVisit();
  }

  public void visitEnd(Statement node, T scope) {}
}
