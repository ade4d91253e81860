// Stand-in for the Apex compiler, not the compiler: the scope handed along an additional pass.
package apex.jorje.semantic.ast.visitor;

public class AdditionalPassScope {}
