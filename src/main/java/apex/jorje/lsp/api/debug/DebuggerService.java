/*
 * JSON-RPC requests under the "debugger" segment, so clients call them as debugger/lineBreakpoints
 * and debugger/exceptionBreakpoints; the server exposes the bound implementation through a
 * @JsonDelegate getter.
 */
package apex.jorje.lsp.api.debug;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/** Breakpoint information for the Apex debugger. */
@JsonSegment("debugger")
public interface DebuggerService {
  @JsonRequest
  CompletableFuture<List<LineBreakpointInfo>> lineBreakpoints();

  @JsonRequest
  CompletableFuture<List<ExceptionBreakpointInfo>> exceptionBreakpoints();
}
