// Stand-in for the Apex compiler, not the compiler: an SObject type.
package apex.jorje.semantic.symbol.type;

public final class SObjectTypeInfo extends TypeInfo {
  public SObjectTypeInfo(String apexName) {
    super(apexName, apexName);
  }
}
