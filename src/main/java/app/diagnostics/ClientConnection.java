/*
 * Pairs a served socket with its client id; closed is volatile so other threads see it as soon as
 * closeConnection sets it.
 */
package app.diagnostics;

import java.net.Socket;

/** A client socket served by the disc clip server, with its cancellation flag. */
public final class ClientConnection {
    public final Socket socket;
    public final String clientId;
    public volatile boolean closed;
    public ClientConnection(Socket socket, String clientId) {
        this.socket = socket;
        this.clientId = clientId;
    }
}
