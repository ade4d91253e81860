/*
 * Declares a factory for AST visitors: one for document symbols, which takes the class URI up
 * front, and others for inner user classes, field name conflicts, method name conflicts and doc
 * comments.
 */
package apex.jorje.lsp.api.visitors;

import apex.jorje.lsp.impl.visitors.DocCommentVisitor;
import apex.jorje.lsp.impl.visitors.FieldNameConflictVisitor;
import apex.jorje.lsp.impl.visitors.InnerUserClassVisitor;
import apex.jorje.lsp.impl.visitors.MethodNameConflictVisitor;
import apex.jorje.lsp.impl.visitors.StandardDocumentSymbolVisitor;

import java.net.URI;

public interface VisitorFactory {
  StandardDocumentSymbolVisitor createDocumentSymbolVisitor(URI classUri);

  InnerUserClassVisitor createInnerUserClassVisitor();

  FieldNameConflictVisitor createFieldNameConflictVisitor();

  MethodNameConflictVisitor createMethodNameConflictVisitor();

  DocCommentVisitor createDocCommentVisitor();
}
