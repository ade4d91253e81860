package apex.jorje.lsp.impl.typings;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.utils.CodeUnits;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.parser.ParserEngine;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import java.util.Optional;

class TypeDefinitionGenerator {

    private final ApexCompilerService compilerService;
    private final SfdxProjects utils;
    private final Document document;

    TypeDefinitionGenerator(ApexCompilerService compilerService, SfdxProjects utils, Document document) {
        this.compilerService = compilerService;
        this.utils = utils;
        this.document = document;
    }

    /**
     * Retrieves the filename of the definitions file for a code unit.  The
     * source file's known name (without extension) is used when present,
     * otherwise the code unit's name.
     */
    static String generateTypeDefinitionFileName(CodeUnit codeUnit) {
        final String knownName = codeUnit.getSourceFile().getKnownName();
        final String codeUnitName = codeUnit.getName();

        // A known name is used only when non-empty, minus its extension: "Foo.cls" gives
        // "Foo.d.ts". Otherwise the code unit name is used unchanged.
        return generateTypeDefinitionFileName(!Strings.isNullOrEmpty(knownName)
                ? Files.getNameWithoutExtension(knownName) : codeUnitName);
    }

    /**
     * Retrieves the filename of the definitions file for the given name.
     */
    static String generateTypeDefinitionFileName(String name) {
        // "Account" becomes "Account.d.ts"; the name is not checked or escaped.
        return String.format("%s.d.ts", name);
    }

    private boolean isSObject(CodeUnit codeUnit) {
        // SObject detection goes by the source file's known name, so the file path decides which
        // generator is chosen.
        return this.utils.isSObject(codeUnit.getSourceFile().getKnownName());
    }

    /**
     * Compiles the type that is the subject of this LSP request and
     * generates its definitions module.
     */
    Optional<TypeDefinitionModule> buildModulesIfApplicable() {
        // Hidden tokens are ignored when parsing.
        final CodeUnit codeUnit = CodeUnits.getMatchingElement(this.compilerService.compile(
                this.document,
                ParserEngine.HiddenTokenBehavior.IGNORE,
                true /* request full compilation */
        ), this.document.getUri().toString());

        // SObject code units get their own generator; every other unit is treated as Apex.
        final ModuleGenerator moduleGenerator = isSObject(codeUnit)
                ? new SObjectModuleGenerator(codeUnit)
                : new ApexModuleGenerator(codeUnit);

        return moduleGenerator.generateModulesIfApplicable();
    }
}
