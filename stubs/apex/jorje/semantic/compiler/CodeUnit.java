// Stand-in for the Apex compiler, not the compiler: one compiled source and its tree.
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;

public final class CodeUnit {
  private final SourceFile sourceFile;
  private final UserClass node;

  public CodeUnit(SourceFile sourceFile, UserClass node) {
    this.sourceFile = sourceFile;
    this.node = node;
  }

  public UserClass getNode() {
    return node;
  }

  public SourceFile getSourceFile() {
    return sourceFile;
  }

  public String getName() {
    return node.getDefiningType().getApexName();
  }

  /** Walks the tree: each node is visited, then its children when visit returns true, then ended. */
  public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
    walk(node, visitor, new AdditionalPassScope());
  }

  private static <T> void walk(UserClass userClass, AstVisitor<T> visitor, T scope) {
    if (visitor.visit(userClass, scope)) {
      for (Method method : userClass.getMethods()) {
        if (visitor.visit(method, scope) && method.getBody() != null) {
          walk(method.getBody(), visitor, scope);
        }
        visitor.visitEnd(method, scope);
      }
      userClass.getInnerClasses().forEach(inner -> walk(inner, visitor, scope));
    }
    visitor.visitEnd(userClass, scope);
  }

  private static <T> void walk(Statement statement, AstVisitor<T> visitor, T scope) {
    boolean block = statement instanceof BlockStatement;
    if (block ? visitor.visit((BlockStatement) statement, scope) : visitor.visit(statement, scope)) {
      statement.getChildren().forEach(child -> walk(child, visitor, scope));
    }
    if (block) {
      visitor.visitEnd((BlockStatement) statement, scope);
    } else {
      visitor.visitEnd(statement, scope);
    }
  }
}
