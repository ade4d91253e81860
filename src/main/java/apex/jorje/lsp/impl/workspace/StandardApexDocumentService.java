package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.document.StandardDocument;
import apex.jorje.lsp.impl.index.SfdxProject;
import apex.jorje.lsp.impl.utils.SfdxProjects;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance holds all maps, so concurrent collections are used for access from several
 * threads.
 */
@Singleton
public final class StandardApexDocumentService implements ApexDocumentService {
    private static final Logger logger = LoggerFactory.getLogger(StandardApexDocumentService.class);
    private final Map<URI, String> sources;
    private final Map<URI, String> namespaces;
    /**
     * Faux class URIs are never cleared, not even by remove.
     */
    private final Set<URI> fauxClasses;
    private final SfdxProjects sfdxProjectUtil;

    @Inject
    public StandardApexDocumentService(SfdxProjects sfdxProjectUtil) {
        this.sources = new ConcurrentHashMap<>();
        this.namespaces = new ConcurrentHashMap<>();
        this.fauxClasses = ConcurrentHashMap.newKeySet();
        this.sfdxProjectUtil = sfdxProjectUtil;
    }

    /**
     * @see {@link StandardApexDocumentService#store(URI, String, String)}
     */
    @Override
    public void store(URI uri, String source) {
        store(uri, source, getNamespaceForFile(uri));
    }

    private String getNamespaceForFile(URI uri) {
        // A URI that is not a file lies in no package directory; the project is not read for it.
        if (!Objects.equals(uri.getScheme(), "file")) {
            return "";
        }

        Optional<SfdxProject> sfdxProject = this.sfdxProjectUtil.constructSfdxProject();

        if (sfdxProject.isPresent()) {
            return sfdxProjectUtil.getNamespaceForFile(Paths.get(uri), sfdxProject.get());
        }

        // Without a project, the namespace is the empty string.
        return "";
    }

    @Override
    /**
     * Stores the contents of different URIs in an internal map.
     *
     * If the URI scheme is not "file", the document service ignores the
     * request.
     */
    public void store(URI uri, String source, String namespace) {
        assert source != null;

        // Non-file URIs are dropped without notice, and retrieve then returns empty for them.
        if (Objects.equals(uri.getScheme(), "file")) {
            sources.put(uri, source);
            namespaces.put(uri, namespace);
        }
    }

    @Override
    /**
     * Retrieve the source of the document that corresponds to the provided URI.
     *
     * If the document is not stored and the URI scheme is "file", it is read
     * from the file system.
     */
    public Optional<Document> retrieve(URI uri) {
        final String source = sources.get(uri);

        // Stored source takes precedence over the file on disk.
        if (source != null) {
            return Optional.of(new StandardDocument(uri, source));
        } else if (Objects.equals(uri.getScheme(), "file")) {
            try {
                // The disk read is not cached, and its bytes are decoded as UTF-8.
                return Optional.of(new StandardDocument(uri, new String(Files.readAllBytes(Paths.get(uri)), StandardCharsets.UTF_8)));
            } catch (IOException ioe) {
                // A failed read is only logged and yields an empty result.
                logger.info("Failed to retrieve contents of {}", uri, ioe);
            }
        }

        return Optional.empty();
    }

    @Override
    /**
     * Retrieve the namespace of the document that corresponds to the provided URI.
     *
     * If the document namespace is not stored, it is computed and cached
     * when non-empty.
     */
    public String retrieveNamespace(URI uri) {
        final String namespace = namespaces.get(uri);

        if (namespace != null) {
            return namespace;
        } else {
            String newNamespace = getNamespaceForFile(uri);
            
            // An empty namespace is not cached, so it is computed again on every call until a
            // non-empty one is found.
            if (!newNamespace.isEmpty()) {
                namespaces.put(uri, newNamespace);
            }

            return newNamespace;
        }
    }

    @Override
    public void remove(URI uri) {
        final String removed = sources.remove(uri);
        // The namespace is dropped too, so a later retrieveNamespace computes it again.
        namespaces.remove(uri);

        // Removing an unknown URI is only logged.
        if (removed == null) {
            logger.info("Tried to remove an entry {} that has no value", uri);
        }
    }

    @Override
    public boolean isFauxClass(URI uri) {
        return fauxClasses.contains(uri);
    }

    @Override
    public void addFauxClass(URI uri) {
        fauxClasses.add(uri);
    }
}
