package apex.jorje.lsp.impl.index;

import com.google.common.base.Strings;

import java.util.List;
import java.util.stream.Collectors;

/** The contents of sfdx-project.json, read with Gson. */
public final class SfdxProject {
  /**
   * Stays empty when the JSON lacks the key, since Gson sets only the fields it finds.
   */
  private List<PackageDirectory> packageDirectories = List.of();
  private String namespace;

  public String getNamespace() {
    // A missing namespace reads as "".
    return Strings.nullToEmpty(namespace);
  }

  /** The package directories' paths, relative to the project's root. */
  public List<String> getPackageDirectories() {
    return packageDirectories.stream().map(directory -> directory.path).collect(Collectors.toList());
  }

  private static final class PackageDirectory {
    private String path;
  }
}
