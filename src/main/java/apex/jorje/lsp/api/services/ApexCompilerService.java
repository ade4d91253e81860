/*
 * Declares the compilation entry points that the language-server features call. Each compile
 * overload turns one or more documents, or raw source files, into a list of CodeUnit results. Some
 * variants also take a typeref string, an extra AstVisitor pass, a hidden-token policy and an
 * apiMode flag. getSymbolResolver exposes a SymbolResolver next to compilation.
 */
package apex.jorje.lsp.api.services;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

public interface ApexCompilerService {
  List<CodeUnit> compile(List<SourceFile> descrs);

  List<CodeUnit> compile(Document doc);

  List<CodeUnit> compile(Document doc, String typeref, boolean apiMode);

  List<CodeUnit> compile(Document doc, AstVisitor<AdditionalPassScope> visitor);

  List<CodeUnit> compile(
      Document doc, ParserEngine.HiddenTokenBehavior hiddenTokenBehavior, boolean apiMode);

  List<CodeUnit> compile(
      List<Document> docs, ParserEngine.HiddenTokenBehavior hiddenTokenBehavior, boolean apiMode);

  List<CodeUnit> compile(
      Document doc,
      AstVisitor<AdditionalPassScope> visitor,
      ParserEngine.HiddenTokenBehavior hiddenTokenBehavior,
      boolean apiMode);

  SymbolResolver getSymbolResolver();
}
