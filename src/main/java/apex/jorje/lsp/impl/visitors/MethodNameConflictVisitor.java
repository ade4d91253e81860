package apex.jorje.lsp.impl.visitors;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;

/** Handed out by VisitorFactory; no caller asks it for anything yet. */
public class MethodNameConflictVisitor extends AstVisitor<AdditionalPassScope> {}
