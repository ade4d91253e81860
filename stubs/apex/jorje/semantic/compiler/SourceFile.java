// Stand-in for the Apex compiler, not the compiler: a named source text.
package apex.jorje.semantic.compiler;

public final class SourceFile {
  private final String knownName;
  private final String body;

  public SourceFile(String knownName, String body) {
    this.knownName = knownName;
    this.body = body;
  }

  public String getKnownName() {
    return knownName;
  }

  public String getBody() {
    return body;
  }
}
