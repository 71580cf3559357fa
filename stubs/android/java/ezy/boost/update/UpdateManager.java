// Stand-in for the "update" library (ezy.boost.update.UpdateManager): runs the checker and parser,
// skips a version the user ignored (unless checked by hand), prompts or (silent) downloads at once,
// checks the download's MD5 and opens the package installer on it.
package ezy.boost.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class UpdateManager implements ICheckAgent, IUpdateAgent {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IUpdateChecker checker;
    private IUpdateParser parser;
    private IUpdatePrompter prompter;
    private OnDownloadListener downloadListener;
    private String url;
    private boolean manual;
    private UpdateInfo info;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager(context);
    }

    public UpdateManager setWifiOnly(boolean wifiOnly) {
        return this;
    }

    public UpdateManager setNotifyId(int notifyId) {
        return this;
    }

    public UpdateManager setChecker(IUpdateChecker checker) {
        this.checker = checker;
        return this;
    }

    public UpdateManager setParser(IUpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public UpdateManager setPrompter(IUpdatePrompter prompter) {
        this.prompter = prompter;
        return this;
    }

    public UpdateManager setOnDownloadListener(OnDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public UpdateManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateManager setManual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public void check() {
        checker.check(this, url);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ezy_update", Context.MODE_PRIVATE);
    }

    @Override
    public void setInfo(String source) {
        try {
            info = parser.parse(source);
        } catch (Exception e) {
            return;
        }
        if (info == null || !info.hasUpdate) {
            return;
        }
        if (!manual && String.valueOf(info.md5).equals(prefs().getString("ignore", null))) {
            return;
        }
        if (info.isSilent) {
            update();
        } else {
            prompter.prompt(this);
        }
    }

    @Override
    public UpdateInfo getInfo() {
        return info;
    }

    @Override
    public void ignore() {
        prefs().edit().putString("ignore", String.valueOf(info.md5)).apply();
    }

    @Override
    public void update() {
        final File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), "update-" + info.versionCode + ".apk");
        report(-1);
        new Thread(() -> {
            boolean ok = false;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(info.url).openConnection();
                long total = c.getContentLength() > 0 ? c.getContentLength() : info.size;
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] b = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(b)) > 0; ) {
                        out.write(b, 0, n);
                        md5.update(b, 0, n);
                        done += n;
                        if (total > 0) {
                            report((int) (done * 100 / total));
                        }
                    }
                }
                String sum = String.format("%032x", new BigInteger(1, md5.digest()));
                ok = info.md5 == null || info.md5.isEmpty() || info.md5.equalsIgnoreCase(sum);
            } catch (Exception ignored) {
            }
            final boolean done = ok;
            main.post(() -> {
                if (downloadListener != null) {
                    downloadListener.onFinish();
                }
                if (done) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", apk),
                            "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(i);
                } else {
                    apk.delete();
                }
            });
        }).start();
    }

    private void report(int percent) {
        main.post(() -> {
            if (downloadListener == null) {
                return;
            }
            if (percent < 0) {
                downloadListener.onStart();
            } else {
                downloadListener.onProgress(percent);
            }
        });
    }
}
