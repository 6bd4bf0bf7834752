/*
 * Stand-in for the XTRA download servers the app fetches predicted-orbit files from, which are
 * not reached from here: a small local HTTP server that answers every GET (plain or, as a proxy
 * sees it, with the full URL) with the bytes of the file in its folder named like the request's
 * last path segment, and 404 when there is none. A run points the app at it through Java's
 * http.proxyHost/http.proxyPort (see README).
 * Run: java -cp <classes> xtraserver.XtraServer <folder> <port>
 */
package xtraserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class XtraServer
{
    protected final File folder;
    protected final HttpServer server;

    /** Serves the files of folder on 127.0.0.1:port (0 picks a free port) until stop(). */
    public XtraServer(File folder, int port) throws IOException
    {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    protected void serve(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        XtraServer s = new XtraServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("XTRA stand-in serving " + args[0] + " on 127.0.0.1:" + s.getPort());
    }
}
