/*
 * Stand-in servers for tests and runs (not the product's servers), loopback only: the HTTPS API on
 * 127.0.0.1:7443 for every host (stubs/hosts points them here; key store from -Dstubs.keystore, else the
 * trust store the tests use, else target/stubs.jks; password changeit), the plain-HTTP version check and
 * user agreement page on port 80, the IM server on 9000 and the call servers (CallServers). Tests call start()/stop(); main() runs until killed.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    private static HttpsServer https;
    private static HttpServer http;

    public static synchronized void start() throws Exception {
        if (https != null) return;
        Api api = new Api();
        CoreApi.register(api);
        ImApi.register(api);
        ContactsApi.register(api);
        ChatsApi.register(api);
        ProfileApi.register(api);
        MomentsApi.register(api);
        HomeApi.register(api);

        char[] pw = "changeit".toCharArray();
        String path = System.getProperty("stubs.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks"));
        KeyStore ks = KeyStore.getInstance(new File(path), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        https = HttpsServer.create(new InetSocketAddress(lo, 7443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", api);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
            http.createContext("/get/", api);
            http.createContext("/doc/", api);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        } catch (Exception e) {
            http = null;
            System.err.println("stand-in: cannot bind 127.0.0.1:80 for /get/Ver and /doc/ (" + e + ")");
        }
        ImServer.start();
        CallServers.start();
    }

    public static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        https = null;
        if (http != null) http.stop(0);
        http = null;
        ImServer.stop();
        CallServers.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers up");
        Thread.currentThread().join();
    }
}
