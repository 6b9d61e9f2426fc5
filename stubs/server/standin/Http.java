/*
 * Part of the stand-in server (see StandInServer): a small HTTP/1.1 server on a ServerSocket
 * (keep-alive, Content-Length or chunked request bodies). The JDK's com.sun.net.httpserver is not
 * used because its Headers class capitalizes header names ("X-captcha-image-url"), while the app
 * looks for the captcha headers by their exact lower-case names.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.StandInServer.Reply;

final class Http {
    interface Handler {
        Reply handle(Request request);
    }

    static final class Request {
        String method;
        String path;
        /** The raw (still encoded) query, or null. */
        String query;
        /** Header names in lower case. */
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Handler handler;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
        pool.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                Request r = read(in, out);
                if (r == null) return;
                String connection = r.headers.getOrDefault("connection", "");
                boolean keepAlive = !connection.equalsIgnoreCase("close");
                write(out, r.method.equals("HEAD"), handler.handle(r), keepAlive);
                if (!keepAlive) return;
            }
        } catch (SocketException e) {
            // the client or stop() closed the connection
        } catch (IOException e) {
            StandInServer.log("connection error: " + e);
        } finally {
            open.remove(s);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) first = line(in);
        if (first == null) return null;
        String[] parts = first.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + first);
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int q = target.indexOf('?');
        r.query = q < 0 ? null : target.substring(q + 1);
        String rawPath = q < 0 ? target : target.substring(0, q);
        try {
            r.path = new URI(rawPath).getPath();
        } catch (URISyntaxException e) {
            r.path = rawPath;
        }
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            // A repeated header name keeps only its last value here, whereas the JDK's
            // com.sun.net.httpserver Headers keeps every value of a repeated name in a list.
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = line(in);
                if (size == null) throw new IOException("truncated chunked body");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                body.write(in.readNBytes(n));
                line(in);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailers are ignored
            }
            r.body = body.toByteArray();
        } else if (r.headers.containsKey("content-length")) {
            r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
        }
        return r;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return code >= 500 ? "Internal Server Error" : "Status";
        }
    }

    private static void write(OutputStream out, boolean head, Reply r, boolean keepAlive) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(r.code).append(' ').append(reason(r.code)).append("\r\n");
        h.append("Content-Type: ").append(r.type).append("\r\n");
        h.append("Content-Length: ").append(r.body.length).append("\r\n");
        h.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!head) out.write(r.body);
        out.flush();
    }
}
