package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.utils.CodeUnits;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.completions.CompletionActivationFactory;
import apex.jorje.lsp.impl.completions.PrefixCompletionActivationStrategy;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.Lists;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.testng.collections.Sets;

/**
 * Provides name completions derived from the types defined in the current
 * document: its top-level type and any inner classes.
 */
public class NamesCompletionStrategies {

    /**
     * Compiles the requested document and hands its top-level type and each
     * inner class to the given processor, which adds completion items.
     * Items with duplicate labels are removed.
     */
    public static List<CompletionItem> provideCompletions(TextDocumentPositionParams params,
                                                          ApexDocumentService documentService,
                                                          ApexCompilerService compilerService,
                                                          CompletionActivationFactory factory,
                                                          NameProcessor processor
    ) {
        // A document that cannot be retrieved yields an empty list.
        final Optional<Document> optDoc = documentService.retrieve(URI.create(params.getTextDocument().getUri()));
        final List<CompletionItem> items = Lists.newArrayList();

        optDoc.ifPresent(doc -> {
            final PrefixCompletionActivationStrategy strategy = factory.createPrefixBasedStrategy(doc, params.getPosition());

            // Nothing is suggested unless the prefix strategy allows top-level names; the result
            // is then empty.
            if (strategy.shouldSuggestTopLevel()) {
                final CodeUnit codeUnit = CodeUnits.getMatchingElement(compilerService.compile(
                    doc,
                    ParserEngine.HiddenTokenBehavior.IGNORE,
                    true /* request full compilation */
                ), doc.getUri().toString());

                final UserClassVisitor userClassVisitor = new UserClassVisitor();

                // Runs the visitor as an additional pass over the compiled tree to collect nested
                // classes.
                codeUnit.additionalValidate(userClassVisitor);

                final Collection<UserClass> innerClasses = userClassVisitor.getInnerClasses();
                final Compilation compilation = codeUnit.getNode();
                final TypeInfo compiledType = compilation.getDefiningType();

                // The top-level type goes first, so dedup keeps its items over inner-class items
                // with the same label. Inner classes come from a hash set, so their order is
                // unspecified.
                processor.processClass(compiledType, items);

                for (UserClass innerClass : innerClasses) {
                    processor.processClass(innerClass.getDefiningType(), items);
                }
            }
        });

        return dedup(items);
    }

    /**
     * Determine whether a MethodInfo instance corresponds to a "constructor."
     */
    public static boolean isImplicitInit(MethodInfo methodInfo) {
        final String canonicalName = methodInfo.getCanonicalName();

        // Both instance and static initializer names are excluded.
        return Objects.equals(canonicalName, "<init>")
                || Objects.equals(canonicalName, "<clinit>");
    }

    /**
     * Determine whether this method is defined on System.ApexBaseClass, the root for all Apex types.
     */
    public static boolean isBaseMethod(MethodInfo methodInfo) {
        // Comparison ignores case.
        return methodInfo.getDefiningType().getApexName().equalsIgnoreCase("System.ApexBaseClass");
    }

    /**
     * Determine whether this method is defined on Object.
     */
    public static boolean isObjectMethod(MethodInfo methodInfo) {
        // Comparison ignores case.
        return methodInfo.getDefiningType().getApexName().equalsIgnoreCase("Object");
    }

    /**
     * Determine whether this method is `clone` on a type that is not an SObject,
     * and should be excluded.
     */
    public static boolean isCloneMethod (MethodInfo methodInfo, TypeInfo definingType) {
        // Clone is kept only for SObject types.
        return methodInfo.getCanonicalName().equalsIgnoreCase("clone")
                && !(definingType instanceof SObjectTypeInfo);
    }

    /**
     * Determine whether this method ought not to be included in the list
     * of available candidate methods that are returned to the <code>CompletionProvider</code>.
     */
    public static boolean isFilteredOutMethod(MethodInfo methodInfo, TypeInfo definingType) {
        return isImplicitInit(methodInfo)
                || isBaseMethod(methodInfo)
                || isObjectMethod(methodInfo)
                || isCloneMethod(methodInfo, definingType);
    }

    /**
     * Always avoid providing completion suggestions that have the same name.
     */
    private static List<CompletionItem> dedup(List<CompletionItem> items) {
        // The TreeSet keeps the first item for each label and drops later ones. The result is
        // sorted by label in natural String order, so labels differing only in case are both kept.
        return items
                .stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(CompletionItem::getLabel))),
                        ArrayList::new
                ));
    }

    /**
     * Collects every non-top-level class found while walking the tree.
     */
    private static final class UserClassVisitor extends AstVisitor<AdditionalPassScope> {
        final Set<UserClass> userClasses = Sets.newHashSet();

        public Collection<UserClass> getInnerClasses() {
            return userClasses;
        }

        @Override
        protected boolean defaultVisit() {
            // Returning true lets the walk go on through every node, so nested classes are
            // reached.
            return true;
        }

        @Override
        public void visitEnd(UserClass node, AdditionalPassScope scope) {
            super.visitEnd(node, scope);

            // The top-level class is skipped here because provideCompletions processes it
            // separately; including it would process it twice.
            if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                this.userClasses.add(node);
            }
        }
    }

    /**
     * Adds completion items for a compiled type to the given list.
     */
    public interface NameProcessor {
        void processClass(TypeInfo compiledType, List<CompletionItem> items);
    }
}
