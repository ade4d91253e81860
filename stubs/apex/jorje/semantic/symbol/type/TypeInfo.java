// Stand-in for the Apex compiler, not the compiler: a type's names.
package apex.jorje.semantic.symbol.type;

public class TypeInfo {
  private final String apexName;
  private final String typeref;

  /** For example Foo.Inner, and ns/Foo$Inner as the debugger names it. */
  public TypeInfo(String apexName, String typeref) {
    this.apexName = apexName;
    this.typeref = typeref;
  }

  public String getApexName() {
    return apexName;
  }

  public String getTyperef() {
    return typeref;
  }
}
