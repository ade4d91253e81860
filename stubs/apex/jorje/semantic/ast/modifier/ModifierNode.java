// Stand-in for the Apex compiler, not the compiler: the modifiers of a declaration.
package apex.jorje.semantic.ast.modifier;

public record ModifierNode(ModifierGroup getModifiers) {}
