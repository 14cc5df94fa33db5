/*
 * Serves each client on a pooled thread: it reads the request head, opens the upstream socket,
 * then pumps the reply back while another pooled thread pumps the client's remaining bytes
 * upstream. Every open socket sits in a shared set so stopServer can close them all, which ends
 * the blocking reads and lets the threads exit. Each start command tears down the previous
 * listener before binding a new one.
 */
package app.pridevex.vpncore.netguard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.StringDecoder;

// HTTP proxy for Wi-Fi tethering: plain HTTP requests are forwarded, CONNECT opens a tunnel.
// It listens on all local addresses, on the port of the start intent, while the service runs.
public class ProxyService extends Service {

    public static boolean running = false;

    private ServerSocket serverSocket;
    private ExecutorService pool;
    /**
     * Concurrent set because accept and serve threads add and remove sockets while stopServer
     * iterates over it.
     */
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopServer();
        try {
            // With no port extra the default 0 lets the system pick any free port.
            serverSocket = new ServerSocket(intent.getIntExtra(StringDecoder.decode("", ""), 0));
            pool = Executors.newCachedThreadPool();
            running = true;
            final ServerSocket server = serverSocket;
            final ExecutorService executor = pool;
            executor.execute(() -> acceptLoop(server, executor));
        } catch (IOException e) {
            // A bind failure, such as a port in use, stops the service; running stays false, as
            // stopServer cleared it and it is set only after the bind.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    private void stopServer() {
        running = false;
        close(serverSocket);
        for (Socket socket : sockets) close(socket);
        sockets.clear();
        // shutdownNow interrupts the threads, but blocked socket reads end only because the
        // sockets were closed just above.
        if (pool != null) pool.shutdownNow();
        serverSocket = null;
        pool = null;
    }

    private void acceptLoop(ServerSocket server, ExecutorService executor) {
        try {
            while (!server.isClosed()) {
                Socket client = server.accept();
                sockets.add(client);
                executor.execute(() -> serve(client, executor));
            }
        } catch (Exception ignored) {
        }
    }

    private void serve(Socket client, ExecutorService executor) {
        Socket remote = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // E.g. "CONNECT host:443 HTTP/1.1" splits into method, target and version; fewer than
            // three parts drops the connection.
            String[] request = readLine(in).split(" ");
            if (request.length < 3) return;
            StringBuilder head = new StringBuilder();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                // A line without a colon gives index -1, clamped to 0, so its name is empty and
                // the line is kept.
                String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim();
                if (!name.equalsIgnoreCase("Proxy-Connection") && !name.equalsIgnoreCase("Connection")) {
                    head.append(line).append("\r\n");
                }
            }
            boolean connect = request[0].equalsIgnoreCase("CONNECT");
            // A CONNECT target is host:port, so "//" is prefixed to parse it as an authority;
            // other requests carry an absolute URI.
            URI uri = URI.create(connect ? "//" + request[1] : request[1]);
            try {
                remote = new Socket(uri.getHost(), uri.getPort() != -1 ? uri.getPort() : connect ? 443 : 80);
            } catch (IOException e) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            sockets.add(remote);
            if (connect) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                // The forwarded line uses origin form: path and query only, with "/" for an empty
                // path, e.g. a target with no path becomes "GET / HTTP/1.1".
                String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                remote.getOutputStream().write((request[0] + " " + path + " " + request[2] + "\r\n" + head
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            final Socket upstream = remote;
            // Client-to-upstream runs on another pool thread while this thread pumps the reply;
            // shutdownOutput ends the request stream without closing the reply direction.
            executor.execute(() -> {
                try {
                    pipe(in, upstream.getOutputStream());
                    upstream.shutdownOutput();
                } catch (Exception ignored) {
                }
            });
            pipe(remote.getInputStream(), out);
        } catch (Exception ignored) {
        } finally {
            close(client);
            close(remote);
            sockets.remove(client);
            if (remote != null) sockets.remove(remote);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads byte by byte up to LF, dropping every CR, and throws at end of stream so a
        // half-sent head aborts the request; ISO-8859-1 maps bytes one to one.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }
}
