// Stand-in for the Apex compiler, not the compiler: location helpers.
package apex.jorje.data;

public final class Locations {
  /** Where a node has no text, such as the body of an abstract method. */
  public static final Location NONE = new Location(0, 0, -1, -1);

  private Locations() {}

  public static boolean isReal(Location loc) {
    return loc != null && loc.getStartIndex() >= 0;
  }
}
