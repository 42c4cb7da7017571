/*
 * Stand-in for the report server, which can't be had here: a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver). Each POST gets an answer computed from what it carried, laid
 * out as ReportUploader reads it: DataOutputStream's int status, then UTF message and payload.
 * An empty body gets status 0 and a message saying why; any other body gets status 1, its byte
 * count in the message, and a payload that counts the reports taken so far.
 */
package app.session.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ReportServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private int reportsTaken;

    /**
     * Starts serving on the loopback address; port 0 takes a free port.
     */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (body.length == 0) {
                out.writeInt(0);
                out.writeUTF("empty report: nothing to take");
                out.writeUTF("");
            } else {
                int taken;
                synchronized (this) {
                    taken = ++reportsTaken;
                }
                out.writeInt(1);
                out.writeUTF("took " + body.length + " bytes");
                out.writeUTF("reports taken: " + taken);
            }
            byte[] answer = bytes.toByteArray();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("report server at " + new ReportServer(port).url());
    }
}
