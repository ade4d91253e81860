// Stand-in for the Apex compiler, not the compiler: parses a subset of Apex into the tree.
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * One top-level class with its members and the statements of their bodies. A statement it cannot
 * read is skipped to the next ; or }, so incomplete source never throws.
 */
public final class ParserEngine {
  public enum HiddenTokenBehavior { IGNORE }

  private static final Set<String> MODIFIERS =
      Set.of(
          "public", "private", "protected", "global", "static", "final", "abstract", "virtual",
          "override", "testmethod", "transient", "webservice", "with", "without", "inherited",
          "sharing");

  private static final Set<String> KEYWORDS =
      Set.of(
          "return", "throw", "break", "continue", "do", "else", "new", "insert", "update",
          "delete", "upsert", "undelete", "merge", "switch", "enum", "interface");

  private record Token(String text, Location loc) {}

  private final String text;
  private final List<Token> tokens = new ArrayList<>();
  private int p;

  private ParserEngine(String text) {
    this.text = text;
    tokenize();
  }

  /** Compiles a source; the typeref names the top-level type, null for its class name. */
  public static CodeUnit compile(SourceFile source, @Nullable String typeref) {
    ParserEngine parser = new ParserEngine(source.getBody());
    ModifierGroup modifiers = parser.modifiers();
    while (!parser.eof() && !parser.at("class")) {
      parser.p++;
      modifiers = parser.modifiers();
    }
    return new CodeUnit(source, parser.userClass(modifiers, null, typeref));
  }

  private void tokenize() {
    int line = 1;
    int lineStart = 0;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int start = i;
      if (c == '\n') {
        line++;
        lineStart = ++i;
        continue;
      } else if (Character.isWhitespace(c)) {
        i++;
        continue;
      } else if (text.startsWith("//", i) || text.startsWith("/*", i)) {
        boolean lineComment = text.startsWith("//", i);
        int end = lineComment ? text.indexOf('\n', i) : text.indexOf("*/", i + 2);
        for (end = end < 0 ? text.length() : lineComment ? end : end + 2; i < end; i++) {
          if (text.charAt(i) == '\n') {
            line++;
            lineStart = i + 1;
          }
        }
        continue;
      } else if (Character.isJavaIdentifierPart(c)) {
        while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
          i++;
        }
      } else if (c == '\'') {
        for (i++; i < text.length() && text.charAt(i) != '\'' && text.charAt(i) != '\n'; i++) {
          i += text.charAt(i) == '\\' ? 1 : 0;
        }
        i = Math.min(i + 1, text.length());
      } else {
        i++;
      }
      tokens.add(new Token(text.substring(start, i), new Location(line, start - lineStart + 1, start, i)));
    }
  }

  private boolean eof() {
    return p >= tokens.size();
  }

  private String peek(int ahead) {
    return p + ahead < tokens.size() ? tokens.get(p + ahead).text() : "";
  }

  private boolean at(String word) {
    return peek(0).equalsIgnoreCase(word);
  }

  private Token next() {
    return tokens.get(p++);
  }

  private static boolean isIdentifier(String word) {
    return !word.isEmpty() && Character.isJavaIdentifierStart(word.charAt(0));
  }

  /** From the start of a node to the end of the last token read. */
  private Location from(Location start) {
    int end = Math.max(start.getEndIndex(), tokens.get(p - 1).loc().getEndIndex());
    return new Location(start.getLine(), start.getColumn(), start.getStartIndex(), end);
  }

  private ModifierGroup modifiers() {
    Set<String> names = new HashSet<>();
    while (true) {
      if (at("@") && isIdentifier(peek(1))) {
        p++;
        names.add(next().text().toLowerCase(Locale.ROOT));
        skipParentheses();
      } else if (MODIFIERS.contains(peek(0).toLowerCase(Locale.ROOT))) {
        names.add(next().text().toLowerCase(Locale.ROOT));
      } else {
        return new ModifierGroup(names);
      }
    }
  }

  private void skipParentheses() {
    for (int depth = 0; at("(") || (depth > 0 && !eof()); ) {
      String token = next().text();
      depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
      if (depth == 0) {
        return;
      }
    }
  }

  /** Skips to the next ; or before a } that closes the block around; a member also ends with a {...}. */
  private void skip(boolean member) {
    for (int depth = 0; !eof(); p++) {
      if (at("}") && depth == 0) {
        return;
      } else if (at("}") && --depth == 0 && member || at(";") && depth == 0) {
        p++;
        return;
      }
      depth += at("{") ? 1 : 0;
    }
  }

  /** A type such as System.Foo, List<Map<Id, Account>> or String[]; null if none starts here. */
  @Nullable
  private String type() {
    if (!isIdentifier(peek(0))) {
      return null;
    }
    StringBuilder type = new StringBuilder(next().text());
    while (at(".") && isIdentifier(peek(1))) {
      type.append(next().text()).append(next().text());
    }
    for (int depth = 0; at("<") || depth > 0 && (isIdentifier(peek(0)) || "<>,.[]".contains(peek(0)) && !eof()); ) {
      String token = next().text();
      type.append(token);
      depth += token.equals("<") ? 1 : token.equals(">") ? -1 : 0;
    }
    while (at("[") && peek(1).equals("]")) {
      type.append(next().text()).append(next().text());
    }
    return type.toString();
  }

  /** Reads a Type name declaration into the list, if one starts here. */
  private boolean variable(List<LocalInfo> out) {
    String type = type();
    if (type == null || KEYWORDS.contains(type.toLowerCase(Locale.ROOT)) || !isIdentifier(peek(0))) {
      return false;
    }
    Token name = next();
    return out.add(new LocalInfo(name.text(), type, name.loc()));
  }

  private UserClass userClass(ModifierGroup modifiers, @Nullable TypeInfo outer, @Nullable String typeref) {
    p++;
    Token name = eof() ? new Token("", new Location(1, 1, 0, 0)) : next();
    TypeInfo type =
        outer == null
            ? new TypeInfo(name.text(), typeref == null ? name.text() : typeref)
            : new TypeInfo(outer.getApexName() + "." + name.text(), outer.getTyperef() + "$" + name.text());
    String superClass = null;
    if (at("extends")) {
      p++;
      superClass = type();
    }
    while (!eof() && !at("{")) {
      p++;
    }
    p++;
    UserClass userClass =
        new UserClass(
            type, new ModifierNode(modifiers), name.loc(), superClass, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    while (!eof() && !at("}")) {
      member(userClass, name.text());
    }
    p++;
    return userClass;
  }

  private void member(UserClass userClass, String className) {
    ModifierGroup modifiers = modifiers();
    if (at("class")) {
      userClass.getInnerClasses().add(userClass(modifiers, userClass.getDefiningType(), null));
      return;
    }
    int start = p;
    String type = type();
    if (type != null && at("(") && type.equalsIgnoreCase(className)) {
      userClass.getMethods().add(method(userClass, modifiers, "<init>", tokens.get(start).loc()));
    } else if (type != null && isIdentifier(peek(0)) && peek(1).equals("(")) {
      Token name = next();
      userClass.getMethods().add(method(userClass, modifiers, name.text(), name.loc()));
    } else {
      p = start;
      variable(userClass.getFields());
      skip(true);
    }
  }

  private Method method(UserClass userClass, ModifierGroup modifiers, String name, Location loc) {
    p++;
    List<LocalInfo> parameters = new ArrayList<>();
    while (!eof() && !at(")") && !at("{")) {
      modifiers();
      variable(parameters);
      if (!at(")") && !at("{")) {
        p++;
      }
    }
    p += at(")") ? 1 : 0;
    BlockStatement body = null;
    if (at("{")) {
      body = block(new ArrayList<>());
    } else {
      skip(true);
    }
    return new Method(new MethodInfo(userClass.getDefiningType(), name, modifiers), loc, parameters, body);
  }

  private BlockStatement block(List<LocalInfo> locals) {
    Location start = next().loc();
    List<Statement> statements = new ArrayList<>();
    while (!eof() && !at("}")) {
      statement(statements, locals);
    }
    p += eof() ? 0 : 1;
    return new BlockStatement(from(start), statements, locals);
  }

  /** A statement, or a block that also holds the given variables. */
  private void body(List<Statement> out, List<LocalInfo> variables) {
    if (at("{")) {
      out.add(block(variables));
    } else {
      statement(out, new ArrayList<>());
    }
  }

  /** The variable declared in the parentheses that start here, such as a loop's or a catch's. */
  private List<LocalInfo> headerVariable() {
    List<LocalInfo> variables = new ArrayList<>();
    int open = p;
    if (at("(")) {
      p++;
      variable(variables);
      p = open;
      skipParentheses();
    }
    return variables;
  }

  private void statement(List<Statement> out, List<LocalInfo> locals) {
    if (at("{")) {
      out.add(block(new ArrayList<>()));
      return;
    }
    int start = p;
    List<Statement> children = new ArrayList<>();
    String keyword = peek(0).toLowerCase(Locale.ROOT);
    if (Set.of("if", "while", "for", "try").contains(keyword)) {
      p++;
      List<LocalInfo> variables = headerVariable();
      body(children, keyword.equals("for") ? variables : new ArrayList<>());
      while (at("else") || at("catch") || at("finally")) {
        p++;
        body(children, headerVariable());
      }
    } else {
      if (!variable(locals)) {
        p = start;
      }
      skip(false);
    }
    if (p > start) {
      out.add(new Statement(from(tokens.get(start).loc()), children));
    }
  }
}
