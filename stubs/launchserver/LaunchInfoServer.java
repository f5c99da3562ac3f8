package launchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Small replacement for the app's launch-info server (see README "Stand-ins"): serves the files
 * under a folder (the launch-info file and the ad images) over HTTP on 127.0.0.1. The app is
 * pointed at it with the system property scouter.launch_server, e.g. http://127.0.0.1:18080.
 * Run alone: java launchserver.LaunchInfoServer [folder] [port].
 */
public class LaunchInfoServer {
    private final HttpServer mServer;

    public LaunchInfoServer(final File root, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                boolean found = file.isFile()
                        && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/launchserver/files");
        LaunchInfoServer server = new LaunchInfoServer(root, args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        server.start();
        System.out.println("launch-info server on http://127.0.0.1:" + server.getPort() + " serving " + root);
    }
}
