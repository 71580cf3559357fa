// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer): a small local
// HTTP proxy on 127.0.0.1. The first request for a URL downloads it (with the injected headers)
// into the cache directory; every request is then served from the cached file.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File dir;
    private final HeaderInjector headers;
    private ServerSocket server;

    private HttpProxyCacheServer(File dir, HeaderInjector headers) {
        this.dir = dir;
        this.headers = headers;
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        new Thread(() -> serve(s)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "video-cache");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            server = null;
        }
    }

    public String getProxyUrl(String url) {
        if (server == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public void shutdown() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception ignored) {
        }
    }

    private synchronized File cached(String url) throws Exception {
        String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
        File f = new File(dir, name);
        if (!f.exists()) {
            dir.mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                Map<String, String> h = headers.addHeaders(url);
                if (h != null) {
                    for (Map.Entry<String, String> e : h.entrySet()) {
                        c.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            File tmp = new File(dir, name + ".download");
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            tmp.renameTo(f);
        }
        return f;
    }

    private void serve(Socket s) {
        try (Socket socket = s; OutputStream out = socket.getOutputStream()) {
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            String path = line.split(" ")[1].substring(1);
            File f = cached(URLDecoder.decode(path, "UTF-8"));
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + f.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(f)) {
                copy(in, out);
            }
        } catch (Exception ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
    }

    public static final class Builder {
        private File dir;
        private HeaderInjector headers;

        public Builder(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder headerInjector(HeaderInjector headers) {
            this.headers = headers;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(dir, headers);
        }
    }
}
