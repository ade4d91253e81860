// Stand-in for the Apex compiler, not the compiler: a named source text.
package apex.jorje.semantic.compiler;

public record SourceFile(String getKnownName, String getBody) {}
