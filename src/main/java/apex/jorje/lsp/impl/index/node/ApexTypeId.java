package apex.jorje.lsp.impl.index.node;

/** A type in the index, such as System.DmlException. */
public record ApexTypeId(String namespace, String name) {}
