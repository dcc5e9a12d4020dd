package com.example.apletv;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A loopback HTTP server for the tests: it answers one path with the given bytes.
 */
class TestServer implements AutoCloseable {

    private final HttpServer server;

    TestServer(String path, final byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of a loopback server that has just stopped, so nothing answers it. */
    static String unreachableUrl(String path) throws IOException {
        try (TestServer server = new TestServer("/", new byte[0])) {
            return server.url(path);
        }
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
