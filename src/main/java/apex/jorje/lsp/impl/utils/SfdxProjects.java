/*
 * Holds the workspace root set at initialize and answers project questions from the
 * sfdx-project.json found there. The file is read again on each call, so edits to it take effect
 * without a restart. Package directories are resolved against the root to decide namespaces and to
 * find the project's .cls files.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.impl.index.SfdxProject;

import com.google.common.io.MoreFiles;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The SFDX project at the workspace root that the editor names on initialize. */
@Singleton
public class SfdxProjects {
  private static final Logger logger = LoggerFactory.getLogger(SfdxProjects.class);

  /**
   * Set from the protocol thread and read from others; volatile makes a new root visible to those
   * readers, and methods copy it into a local so that one call sees a single value.
   */
  @Nullable private volatile Path root;

  public void setRoot(@Nullable String rootUri) {
    // The path is made absolute and normalized here so that the startsWith tests elsewhere compare
    // paths of the same form.
    root = rootUri == null ? null : Paths.get(URI.create(rootUri)).toAbsolutePath().normalize();
  }

  @Nullable
  public Path getRoot() {
    return root;
  }

  /** The root's sfdx-project.json, if there is one. */
  public Optional<SfdxProject> constructSfdxProject() {
    Path root = this.root;
    // A missing root or a missing file means no project, and nothing is logged.
    if (root == null || !Files.isRegularFile(root.resolve("sfdx-project.json"))) {
      return Optional.empty();
    }
    try (Reader reader = Files.newBufferedReader(root.resolve("sfdx-project.json"))) {
      // Gson returns null for an empty file, which ofNullable turns into an empty result.
      return Optional.ofNullable(new Gson().fromJson(reader, SfdxProject.class));
    } catch (IOException | JsonParseException e) {
      // Unreadable or malformed JSON counts as no project; the cause only goes to the log.
      logger.warn("Could not read the sfdx-project.json of {}", root, e);
      return Optional.empty();
    }
  }

  private List<Path> getPackagePaths(SfdxProject sfdxProject) {
    // Uses the root field directly, so the root must be set, as it was when constructSfdxProject
    // returned the project.
    return sfdxProject.getPackageDirectories().stream()
        .map(directory -> root.resolve(directory).normalize())
        .collect(Collectors.toList());
  }

  /** The project's namespace for a file under one of its package directories, else "". */
  public String getNamespaceForFile(Path file, SfdxProject sfdxProject) {
    Path path = file.toAbsolutePath().normalize();
    // Path.startsWith compares whole path segments. With root /w, directory force-app and
    // namespace ns, /w/force-app/main/Foo.cls gives "ns", while /w/force-app2/Foo.cls and
    // /w/other/Foo.cls give "".
    return getPackagePaths(sfdxProject).stream().anyMatch(path::startsWith)
        ? sfdxProject.getNamespace()
        : "";
  }

  /** Typeref (Foo, or ns/Foo) to the URIs of the project's Apex classes. */
  public Map<String, Set<URI>> getSfdxFiles() throws IOException {
    // A TreeMap keeps the typerefs sorted; without a project the map stays empty.
    Map<String, Set<URI>> files = new TreeMap<>();
    Optional<SfdxProject> sfdxProject = constructSfdxProject();
    if (sfdxProject.isEmpty()) {
      return files;
    }
    String namespace = sfdxProject.get().getNamespace();
    // With namespace ns, Foo.cls is keyed "ns/Foo"; with no namespace it is keyed "Foo".
    String prefix = namespace.isEmpty() ? "" : namespace + "/";
    for (Path directory : getPackagePaths(sfdxProject.get())) {
      // Package directories that do not exist add nothing; try-with-resources closes the walk's
      // directory handles.
      try (Stream<Path> paths = Files.isDirectory(directory) ? Files.walk(directory) : Stream.empty()) {
        for (Path path : (Iterable<Path>) paths.filter(path -> path.toString().endsWith(".cls"))::iterator) {
          // A class name that appears in several package directories collects all of its URIs
          // under one key.
          files.computeIfAbsent(prefix + MoreFiles.getNameWithoutExtension(path), key -> new TreeSet<>()).add(path.toUri());
        }
      }
    }
    return files;
  }

  /** Whether a path or file URI lies under the root's faux SObject classes. */
  public boolean isSObject(String pathOrUri) {
    Path root = this.root;
    // Strings starting with "file:" are parsed as URIs, and anything else is taken as a file
    // system path. With root /w, /w/.sfdx/tools/sobjects/Account.cls gives true.
    Path path = pathOrUri.startsWith("file:") ? Paths.get(URI.create(pathOrUri)) : Paths.get(pathOrUri);
    return root != null
        && path.toAbsolutePath().normalize().startsWith(root.resolve(".sfdx/tools/sobjects"));
  }
}
