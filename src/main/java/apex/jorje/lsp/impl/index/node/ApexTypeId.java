package apex.jorje.lsp.impl.index.node;

/** A type in the index, such as System.DmlException. */
public final class ApexTypeId {
  private final String namespace;
  private final String name;

  public ApexTypeId(String namespace, String name) {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getName() {
    return name;
  }
}
