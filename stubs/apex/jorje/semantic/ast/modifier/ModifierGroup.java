// Stand-in for the Apex compiler, not the compiler: the keywords and annotation names of a declaration.
package apex.jorje.semantic.ast.modifier;

import java.util.Locale;
import java.util.Set;

public final class ModifierGroup {
  private final Set<String> names;

  /** Keywords and annotation names (without the @), in lower case. */
  public ModifierGroup(Set<String> names) {
    this.names = names;
  }

  public boolean has(String name) {
    return names.contains(name.toLowerCase(Locale.ROOT));
  }

  public boolean isTest() {
    return has("isTest") || has("testMethod");
  }
}
