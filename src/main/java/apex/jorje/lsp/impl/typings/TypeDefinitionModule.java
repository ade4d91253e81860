package apex.jorje.lsp.impl.typings;

/** The definitions text of a type and the name of the file it goes to. */
final class TypeDefinitionModule {
  private final String definitions;
  private final String fileName;

  TypeDefinitionModule(String definitions, String fileName) {
    this.definitions = definitions;
    this.fileName = fileName;
  }

  String getDefinitions() {
    return definitions;
  }

  String getFileName() {
    return fileName;
  }
}
