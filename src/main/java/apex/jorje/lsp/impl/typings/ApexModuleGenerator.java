/*
 * Turns a compiled class into TypeScript module declarations, one for each of its @AuraEnabled
 * methods. ModuleGenerator.toModule joins the declarations into one module, and yields nothing
 * when no method qualifies.
 */
package apex.jorje.lsp.impl.typings;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/** One module per @AuraEnabled method of the class, as Lightning web components import it. */
final class ApexModuleGenerator implements ModuleGenerator {
  private final CodeUnit codeUnit;

  ApexModuleGenerator(CodeUnit codeUnit) {
    this.codeUnit = codeUnit;
  }

  @Override
  public Optional<TypeDefinitionModule> generateModulesIfApplicable() {
    String className = codeUnit.getNode().getDefiningType().getApexName();
    return ModuleGenerator.toModule(
        codeUnit,
        codeUnit.getNode().getMethods().stream()
            .filter(method -> method.getMethodInfo().getModifiers().has("AuraEnabled"))
            .map(method -> declareModule(className, method)));
  }

  private static String declareModule(String className, Method method) {
    String name = method.getMethodInfo().getCanonicalName();
    List<LocalInfo> parameters = method.getLocals().all();
    // Every local in the method's list becomes an untyped field of one param object. Locals id and
    // name give "param: {id: any, name: any}"; an empty list gives no parameter at all.
    String parameter =
        parameters.isEmpty()
            ? ""
            : parameters.stream()
                .map(local -> local.getName() + ": any")
                .collect(Collectors.joining(", ", "param: {", "}"));
    // For class Foo and method getBar this declares module "@salesforce/apex/Foo.getBar", whose
    // default export is getBar(...) returning Promise<any>.
    return String.format(
        "declare module \"@salesforce/apex/%s.%s\" {\n"
            + "    export default function %s(%s): Promise<any>;\n}\n",
        className, name, name, parameter);
  }
}
