/*
 * Compiles documents into code units, one unit per source file, in input order. Each document
 * becomes a SourceFile whose known name is the document's URI string; CodeUnits.getMatchingElement
 * uses that name to find a unit again. The overloads that take a visitor compile first and then
 * run the visitor over each unit. The shared SymbolResolver is the source of the system types that
 * ApexIndex lists.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/** Compiles through the compiler stand-in; each source's known name is its document's URI. */
@Singleton
public class StandardApexCompilerService implements ApexCompilerService {
  /**
   * A single resolver for the life of the singleton, so every caller of getSymbolResolver sees the
   * same instance.
   */
  private final SymbolResolver symbolResolver = new SymbolResolver();

  @Override
  public List<CodeUnit> compile(List<SourceFile> descrs) {
    return compile(descrs, null);
  }

  /**
   * A null typeref compiles each source plainly; a non-null one is passed to the parser with each
   * source.
   */
  private static List<CodeUnit> compile(List<SourceFile> descrs, @Nullable String typeref) {
    return descrs.stream()
        .map(source -> ParserEngine.compile(source, typeref))
        .collect(Collectors.toList());
  }

  private static SourceFile toSourceFile(Document doc) {
    // The URI string becomes the known name that units are later matched by.
    return new SourceFile(doc.getUri().toString(), doc.getText());
  }

  @Override
  public List<CodeUnit> compile(Document doc) {
    return compile(ImmutableList.of(toSourceFile(doc)));
  }

  @Override
  public List<CodeUnit> compile(Document doc, String typeref, boolean apiMode) {
    return compile(ImmutableList.of(toSourceFile(doc)), typeref);
  }

  @Override
  public List<CodeUnit> compile(Document doc, AstVisitor<AdditionalPassScope> visitor) {
    // Reaches the four-argument overload, which compiles the document before running the visitor.
    return compile(doc, visitor, ParserEngine.HiddenTokenBehavior.IGNORE, false);
  }

  @Override
  public List<CodeUnit> compile(
      Document doc, ParserEngine.HiddenTokenBehavior hiddenTokenBehavior, boolean apiMode) {
    return compile(doc);
  }

  @Override
  public List<CodeUnit> compile(
      List<Document> docs, ParserEngine.HiddenTokenBehavior hiddenTokenBehavior, boolean apiMode) {
    return compile(docs.stream().map(StandardApexCompilerService::toSourceFile).collect(Collectors.toList()));
  }

  @Override
  public List<CodeUnit> compile(
      Document doc,
      AstVisitor<AdditionalPassScope> visitor,
      ParserEngine.HiddenTokenBehavior hiddenTokenBehavior,
      boolean apiMode) {
    List<CodeUnit> units = compile(doc);
    // The visitor runs as an extra pass after compilation; because one visitor sees every unit,
    // state it collects, such as LineBreakpointVisitor's map, builds up across units.
    units.forEach(unit -> unit.additionalValidate(visitor));
    return units;
  }

  @Override
  public SymbolResolver getSymbolResolver() {
    return symbolResolver;
  }
}
