/*
 * On save, compiles a document and writes its generated TypeScript definitions into the project's
 * typings folder. It runs only for file URIs inside a project root that holds an
 * sfdx-project.json. TypeDefinitionGenerator builds the module, and this class writes it to disk.
 */
package apex.jorje.lsp.impl.typings;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/** Writes a saved document's TypeScript module to .sfdx/typings/lwc under the project's root. */
@Singleton
public class ApexTypeDefinitionService {
  private final ApexCompilerService compilerService;
  private final SfdxProjects sfdxProjects;

  @Inject
  public ApexTypeDefinitionService(ApexCompilerService compilerService, SfdxProjects sfdxProjects) {
    this.compilerService = compilerService;
    this.sfdxProjects = sfdxProjects;
  }

  public void generateTypeDefinitions(Document document) throws IOException {
    Path root = sfdxProjects.getRoot();
    // The order matters. The scheme test comes first because Paths.get accepts only URIs whose
    // scheme has a file system provider. The project test comes next because it fails whenever the
    // root is null, which keeps startsWith from being given a null root.
    if (!"file".equals(document.getUri().getScheme())
        || sfdxProjects.constructSfdxProject().isEmpty()
        || !Paths.get(document.getUri()).normalize().startsWith(root)) {
      return;
    }
    Optional<TypeDefinitionModule> module =
        new TypeDefinitionGenerator(compilerService, sfdxProjects, document).buildModulesIfApplicable();
    if (module.isPresent()) {
      // createDirectories also makes missing parent folders and does nothing when the folder
      // exists.
      Path typings = Files.createDirectories(root.resolve(".sfdx/typings/lwc"));
      // writeString replaces any earlier file of the same name, so each save rewrites the type's
      // definitions.
      Files.writeString(typings.resolve(module.get().fileName()), module.get().definitions());
    }
  }
}
