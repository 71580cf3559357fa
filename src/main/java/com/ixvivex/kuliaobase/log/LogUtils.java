package com.ixvivex.kuliaobase.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 按实例配置的日志：可输出到 logcat，并按天写入 dir 下的文件，保留 saveDays 天
 */
public class LogUtils {

    private final Config config;

    private LogUtils(Config config) {
        this.config = config;
    }

    public static LogUtils get(Config config) {
        return new LogUtils(config);
    }

    public static String formatObject(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) object).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return object.toString();
    }

    public void file(Object content) {
        file(Log.DEBUG, "KL", content);
    }

    public void file(String tag, Object content) {
        file(Log.DEBUG, tag, content);
    }

    public void file(int type, Object content) {
        file(type, "KL", content);
    }

    public void file(int type, String tag, Object content) {
        if (!config.logSwitch) {
            return;
        }
        String msg = formatObject(content);
        if (config.consoleSwitch) {
            Log.println(type, tag, msg);
        }
        if (!config.log2FileSwitch || config.dir == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        synchronized (LogUtils.class) {
            File file = new File(filePath());
            boolean created = !file.exists();
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, type - 2))) + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                return;
            }
            if (created) {
                deleteOldFiles(dir);
            }
        }
    }

    /** 当天日志文件路径；没有目录时返回 "" */
    public String filePath() {
        if (config.dir == null) {
            return "";
        }
        return config.dir + File.separator + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt";
    }

    private void deleteOldFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null || config.saveDays <= 0) {
            return;
        }
        long limit = System.currentTimeMillis() - config.saveDays * 86400000L;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    public static class Config {
        private boolean logSwitch = true;
        private boolean borderSwitch = true;
        private boolean logHeadSwitch = true;
        private boolean log2FileSwitch = false;
        private boolean consoleSwitch = true;
        private int saveDays = -1;
        private String dir;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Config setSaveDays(int saveDays) {
            this.saveDays = saveDays;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }
    }
}
