package apex.jorje.lsp.impl.visitors;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.net.URI;

/** Handed out by VisitorFactory for the class URI its symbols belong to. */
public class StandardDocumentSymbolVisitor extends AstVisitor<AdditionalPassScope> {
  private final URI classUri;

  /**
   * The URI is passed to the factory method, not bound in the injector, so each factory call
   * builds a new visitor.
   */
  @Inject
  public StandardDocumentSymbolVisitor(@Assisted URI classUri) {
    this.classUri = classUri;
  }
}
