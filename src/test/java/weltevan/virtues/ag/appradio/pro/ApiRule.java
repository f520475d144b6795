/*
 * Gives each test a new ApiServer and stops it afterwards, while the key store and TLS context
 * live in static fields and are built once per JVM. after stops the server, closes the listener so
 * its accept loop ends, and clears the properties before set. Tests inspect recorded requests with
 * lastForm and let background answers arrive with waitUntil.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import api.ApiServer;

/**
 * Starts the API stand-in on a free port and, in front of it, the HTTPS proxy that Java's proxy
 * setting points at: it answers CONNECT, ends the TLS with a certificate for the app's hosts that
 * the JVM is set to trust, and passes the plain requests on to the stand-in.
 */
public class ApiRule extends ExternalResource {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static File keys;
    private static SSLContext tls;
    public ApiServer api;
    private ServerSocket proxy;

    @Override
    protected void before() throws Throwable {
        api = new ApiServer(0);
        if (keys == null) {
            keys = File.createTempFile("api", ".p12");
            // createTempFile leaves an empty file, which keytool would try to load as an existing
            // key store; deleting it lets keytool create the store at that path.
            keys.delete();
            keys.deleteOnExit();
            // The subject alternative names cover the two hosts listed, so hostname checks pass
            // for both. waitFor makes sure the file is complete before it is loaded.
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=api", "-ext", "SAN=dns:api.radio.example,dns:www.radio-contact.example",
                    "-keystore", keys.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(store, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        }
        // The same file serves as trust store, so clients trust the certificate this proxy
        // presents.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Bound to loopback only; port 0 picks a free port, which is published through
        // https.proxyPort.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        // The accept loop ends when after closes the socket and accept throws, which daemon
        // swallows.
        daemon(() -> {
            while (true) {
                final Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(final Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ended) {
                // the proxy or the connection is closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the CONNECT request up to its blank line, then carries the connection's plain bytes to the stand-in and back. */
    private void tunnel(Socket client) throws IOException {
        try (Socket server = new Socket("localhost", api.port())) {
            InputStream request = client.getInputStream();
            // last keeps the four most recent bytes, since shifting an int by 8 drops the oldest;
            // after CR LF CR LF it equals 0x0d0a0d0a. End of stream also stops the loop.
            for (int last = 0, read = 0; last != 0x0d0a0d0a && read != -1; last = last << 8 | read) {
                read = request.read();
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Wraps the already-connected client socket in server mode, so the TLS handshake is
            // answered here with the key store's certificate. autoClose true ties closing it to
            // the client socket.
            final SSLSocket plain = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            plain.setUseClientMode(false);
            // Answers go back on their own thread while this thread carries requests. When the
            // client stops sending, leaving the try closes server, which ends the other copy.
            daemon(() -> copy(server.getInputStream(), plain));
            copy(plain.getInputStream(), server);
        } finally {
            client.close();
        }
    }

    private static void copy(InputStream from, Socket to) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = from.read(buffer)) != -1; ) {
            to.getOutputStream().write(buffer, 0, read);
        }
    }

    @Override
    protected void after() {
        api.stop();
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        // Clearing these keeps later tests, including tests without this rule, from going through
        // a closed proxy.
        for (String property : new String[] {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(property);
        }
    }

    /** The form of the last request to the path. */
    public String lastForm(String path) {
        String form = null;
        for (String request : api.requests) {
            // Requests are recorded as path, space, form. Matching the space keeps /a from
            // matching /ab, and the loop keeps the last match, or null if none.
            if (request.startsWith(path + " ")) {
                form = request;
            }
        }
        return form;
    }

    /** Runs the main looper until the background work that it waits for has come back. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds of 10 ms, about five seconds. Each round idles the main looper
        // so callbacks posted by background threads run, and a condition that is already true
        // returns at once.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
