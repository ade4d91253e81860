package apex.jorje.lsp.impl.typings;

/** The definitions text of a type and the name of the file it goes to. */
record TypeDefinitionModule(String definitions, String fileName) {}
