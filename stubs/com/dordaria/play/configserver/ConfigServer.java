/*
 * Stand-in for the online ads config server named by AdsConfig.ADS_CONFIGMODE_ONLINE_URL, whose host
 * no machine here reaches. It serves one body on 127.0.0.1 and points this JVM's https requests for
 * that host at itself; the tests and the example use it (see README).
 */
package com.dordaria.play.configserver;

import com.dordaria.play.ads.AdsConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

public class ConfigServer {

    /**
     * A system property, so that every Robolectric sandbox sees the same port.
     */
    private static final String PORT_PROPERTY = "ads.config.port";

    private static HttpServer server;

    /**
     * Serves body for every path from now on, or 404 when body is null.
     */
    public static void serve(final String body) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        if (System.getProperty(PORT_PROPERTY) == null) {
            redirectConfigHost();
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    /**
     * A JVM takes one URLStreamHandlerFactory only. Other https hosts keep the JDK's own handler,
     * which a URL made before the factory carries to URLs made against it.
     */
    private static void redirectConfigHost() throws IOException {
        final String host = new URL(AdsConfig.ADS_CONFIGMODE_ONLINE_URL).getHost();
        final URL jdkHttps = new URL("https://" + host + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals(host)) {
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
            }
        });
    }
}
