package apex.jorje.lsp.impl.visitors;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;

import java.util.Map;
import java.util.TreeMap;

/** Collects the exception classes of a file: those that extend another and end in Exception. */
public class ExceptionBreakpointVisitor extends AstVisitor<AdditionalPassScope> {
  private final Map<String, String> userDefinedExceptions = new TreeMap<>();

  @Override
  protected boolean defaultVisit() {
    // Descends into every node, so inner classes are reached too.
    return true;
  }

  @Override
  public void visitEnd(UserClass node, AdditionalPassScope scope) {
    String apexName = node.getDefiningType().getApexName();
    // Any superclass qualifies; only the Exception suffix of the name marks the class. Keyed by
    // typeref, so each class is recorded once.
    if (node.getSuperClass() != null && apexName.endsWith("Exception")) {
      userDefinedExceptions.put(node.getDefiningType().getTyperef(), apexName);
    }
  }

  /** Typeref to Apex name. */
  public Map<String, String> getUserDefinedExceptions() {
    return userDefinedExceptions;
  }
}
