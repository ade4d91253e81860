/*
 * Builds a language server from the program's own Guice module and initializes it on a fresh
 * temporary folder, then offers two helpers: one puts files on disk and the other hands text to
 * the server as an open document. The constructor writes sfdx-project.json before calling
 * initialize, so the server already sees the namespace when it starts.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.impl.ApexLanguageServer;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.TextDocumentItem;

/** The server from the program's own injector, initialized on a temporary workspace. */
public final class TestWorkspace {
  public final Injector injector = Guice.createInjector(new ApexLanguageServerLauncher());
  public final ApexLanguageServer server = injector.getInstance(ApexLanguageServer.class);
  public final Path root;

  /** With an sfdx-project.json of that namespace, or none when it is null. */
  public TestWorkspace(String namespace) throws IOException {
    // toRealPath resolves any links in the temporary path, so every URI built from root has one
    // form.
    root = Files.createTempDirectory("workspace").toRealPath();
    if (namespace != null) {
      write(
          "sfdx-project.json",
          "{\"packageDirectories\":[{\"path\":\"force-app\",\"default\":true}],\"namespace\":\""
              + namespace + "\"}");
    }
    InitializeParams params = new InitializeParams();
    params.setRootUri(root.toUri().toString());
    server.initialize(params).join();
  }

  public String write(String path, String text) throws IOException {
    Files.createDirectories(root.resolve(path).getParent());
    // Returns the file URI of the written file, ready to pass to didSave or to a URI-based query;
    // parent folders are created first, so nested paths such as force-app/main/default/classes
    // work.
    return Files.writeString(root.resolve(path), text).toUri().toString();
  }

  /**
   * Nothing is written to disk: the server gets the text only through didOpen, as version 1 with
   * language id apex.
   */
  public String open(String path, String text) {
    String uri = root.resolve(path).toUri().toString();
    server.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "apex", 1, text)));
    return uri;
  }
}
