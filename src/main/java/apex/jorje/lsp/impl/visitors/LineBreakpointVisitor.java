/*
 * Walks a file's syntax tree and records, under each class's typeref, the line of every statement
 * inside it. A stack follows the class being walked: entering a class pushes its line set and
 * leaving it pops that set, so statements of an inner class go to the inner class and not to its
 * outer class. Run the visitor as an additional pass of StandardApexCompilerService and read the
 * map afterwards.
 */
package apex.jorje.lsp.impl.visitors;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** Collects, for each class of a file, the lines of the statements in its methods. */
public class LineBreakpointVisitor extends AstVisitor<AdditionalPassScope> {
  private final Map<String, TreeSet<Integer>> lineNumberMapping = new TreeMap<>();
  /**
   * The top of the stack is the innermost class being visited; the stack is empty between
   * top-level classes.
   */
  private final Deque<TreeSet<Integer>> classLines = new ArrayDeque<>();

  @Override
  protected boolean defaultVisit() {
    // Returning true makes the walk descend into nodes with no handler of their own, so statements
    // nested anywhere under a class are reached.
    return true;
  }

  @Override
  public boolean visit(UserClass node, AdditionalPassScope scope) {
    // computeIfAbsent lets a typeref visited again add to the set it already has.
    classLines.push(
        lineNumberMapping.computeIfAbsent(node.getDefiningType().getTyperef(), typeref -> new TreeSet<>()));
    return true;
  }

  @Override
  public void visitEnd(UserClass node, AdditionalPassScope scope) {
    classLines.pop();
  }

  @Override
  public boolean visit(Statement node, AdditionalPassScope scope) {
    // element() reads the top without removing it, so a statement must lie inside a class; with an
    // empty stack it throws NoSuchElementException. The TreeSet drops repeated lines and keeps the
    // rest in order.
    classLines.element().add(node.getLoc().getLine());
    return true;
  }

  /** Typeref to the sorted statement lines. */
  public Map<String, TreeSet<Integer>> getLineNumberMapping() {
    return lineNumberMapping;
  }
}
