/*
 * Turns a compiled faux SObject class into one TypeScript module declaration per field; a class
 * without fields yields no module.
 */
package apex.jorje.lsp.impl.typings;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.Optional;

/** One module per field of a faux SObject class, as Lightning web components import it. */
final class SObjectModuleGenerator implements ModuleGenerator {
  private final CodeUnit codeUnit;

  SObjectModuleGenerator(CodeUnit codeUnit) {
    this.codeUnit = codeUnit;
  }

  @Override
  public Optional<TypeDefinitionModule> generateModulesIfApplicable() {
    String objectName = codeUnit.getNode().getDefiningType().getApexName();
    // For object Account and field Name this declares module "@salesforce/schema/Account.Name",
    // with a const Name typed any that is exported as default.
    return ModuleGenerator.toModule(
        codeUnit,
        codeUnit.getNode().getFields().stream()
            .map(
                field ->
                    String.format(
                        "declare module \"@salesforce/schema/%s.%s\" {\n"
                            + "    const %s:any;\n    export default %s;\n}\n",
                        objectName, field.getName(), field.getName(), field.getName())));
  }
}
