package apex.jorje.lsp.api.debug;

import java.net.URI;
import java.util.Set;

/** The lines of a type on which a breakpoint can stand. */
public record LineBreakpointInfo(URI uri, String typeref, Set<Integer> lines) {}
