package pl.selvalor.standin.server;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Starts the stand-in server for the app's tests: a fresh store from the seed data each time, on a
 * loopback port that stays the same for the whole test run (the app's Retrofit base is fixed at
 * its first use in the process, so later tests must find the server at the same address).
 */
public final class StandInServers {

    private static int port;

    private StandInServers() {
    }

    public static StandInServer start() throws IOException {
        return start(CompanyStore.load(Paths.get("stubs/server/data.json")));
    }

    /** The server on the run's port, holding the given store. */
    public static synchronized StandInServer start(CompanyStore store) throws IOException {
        StandInServer server = new StandInServer(store);
        IOException last = null;
        for (int attempt = 0; attempt < 50; attempt++) {
            try {
                server.start(port);
                port = server.getPort();
                return server;
            } catch (IOException e) {
                last = e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        throw last;
    }

    /** An address where nothing listens (a server that is down). */
    public static String stoppedServerBase() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
