/*
 * Lists the compiler's system types as namespace and name pairs and answers prefix queries over
 * them. The constructor builds a database over a temporary file and fills the list while holding
 * its write lock. Callers reach the database through getNd and must hold its read lock while
 * querying.
 */
package apex.jorje.lsp.impl.index;

import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.index.node.ApexTypeId;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNodeTypeRegistry;
import org.eclipse.jdt.internal.core.nd.db.ChunkCache;

/** The types the compiler knows, guarded by the locks of a database over a temporary file. */
@Singleton
public class ApexIndex {
  private final Nd nd;
  private final List<ApexTypeId> typeIds = Lists.newArrayList();

  @Inject
  public ApexIndex(ApexCompilerService compilerService) throws IOException {
    // The file is deleted when the JVM exits, so each run starts from an empty database.
    File file = File.createTempFile("apex-index", ".db");
    file.deleteOnExit();
    nd = new Nd(file, new ChunkCache(), new NdNodeTypeRegistry<>(), 1, 1, 1);
    nd.acquireWriteLock(null);
    try {
      for (TypeInfo type : compilerService.getSymbolResolver().getSystemTypes()) {
        // Each system type's Apex name must contain a dot. With a limit of 2, the split cuts only
        // at the first dot: "System.DmlException" becomes "System" and "DmlException".
        String[] names = type.getApexName().split("\\.", 2);
        typeIds.add(new ApexTypeId(names[0], names[1]));
      }
    } finally {
      nd.releaseWriteLock();
    }
  }

  public Nd getNd() {
    return nd;
  }

  /** The ids whose Namespace.Name starts with the query, case ignored; hold the read lock. */
  public List<ApexTypeId> fuzzyFindTypeIds(String query) {
    // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the default
    // locale. "system.dml" matches System.DmlException, and an empty query matches every id.
    String prefix = query.toLowerCase(Locale.ROOT);
    return typeIds.stream()
        .filter(id -> (id.namespace() + "." + id.name()).toLowerCase(Locale.ROOT).startsWith(prefix))
        .collect(Collectors.toList());
  }
}
