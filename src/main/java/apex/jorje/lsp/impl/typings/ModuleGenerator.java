package apex.jorje.lsp.impl.typings;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Generates the TypeScript definitions of a code unit. */
interface ModuleGenerator {
  /** Empty when the unit yields no module. */
  Optional<TypeDefinitionModule> generateModulesIfApplicable();

  /** The unit's module made of the given declarations, or empty when there are none. */
  static Optional<TypeDefinitionModule> toModule(CodeUnit codeUnit, Stream<String> declarations) {
    // Joined with nothing between them, since each declaration ends with a newline. With no
    // declarations there is no module, so no file is written.
    String definitions = declarations.collect(Collectors.joining());
    return definitions.isEmpty()
        ? Optional.empty()
        : Optional.of(
            new TypeDefinitionModule(
                definitions, TypeDefinitionGenerator.generateTypeDefinitionFileName(codeUnit)));
  }
}
