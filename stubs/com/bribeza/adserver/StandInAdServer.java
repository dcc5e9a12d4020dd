// Stand-in written for this project (no registry serves the real one); see the README.
package com.bribeza.adserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server that com.bribeza.androidsdk.AdContext asks for banners (that server
 * can't be reached from here). It listens on loopback and answers any host, as an HTTP proxy
 * would: the zone's ad page (/adserve/index.php?z=...) holds a link (href='...') and a banner
 * (src='...'), and the banner is served from /adserve/ under its name. The app's fixed host is
 * pointed at it by the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=getPort().
 */
public class StandInAdServer implements Closeable {

    private final ServerSocket socket;
    private final String bannerName;
    private final byte[] banner;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * With a null bannerName the ad page holds no link and no banner.
     */
    public StandInAdServer(String bannerName, byte[] banner) throws IOException {
        this.bannerName = bannerName;
        this.banner = banner;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "StandInAdServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * The paths asked for so far, in order.
     */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        URI target = URI.create(requestLine.split(" ")[1]);
        String host = target.getHost();
        String header;
        while ((header = in.readLine()) != null && !header.isEmpty()) {
            if (header.regionMatches(true, 0, "Host:", 0, 5)) {
                host = header.substring(5).trim();
            }
        }
        String path = target.getPath();
        requests.add(path);

        String status = "200 OK";
        String type;
        byte[] body;
        if (path.equals("/adserve/index.php")) {
            type = "text/html; charset=UTF-8";
            body = page(host, target.getQuery()).getBytes("UTF-8");
        } else if (bannerName != null && path.equals("/adserve/" + bannerName)) {
            type = bannerName.endsWith(".gif") ? "image/gif" : "image/png";
            body = banner;
        } else {
            status = "404 Not Found";
            type = "text/plain";
            body = "not found".getBytes("UTF-8");
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private String page(String host, String query) {
        if (bannerName == null) {
            return "<html><body>No ad for this zone.</body></html>";
        }
        return "<html><body><a href='click.php?" + query + "' target='_blank'><img src='http://" + host
                + "/adserve/" + bannerName + "' border='0'/></a></body></html>";
    }
}
