/*
 * Single shared instance. Each call opens the file in append mode, writes one line stamped with
 * the local time, and closes the file again.
 */
package com.cc.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志逐行追加到sd卡上的日志文件 (ccsdk/log.txt), 写失败时忽略
 */
public class SdLogWriter
{
    private static final SdLogWriter instance = new SdLogWriter();

    public static SdLogWriter getInstance() {
        return instance;
    }

    /**
     * synchronized, so concurrent calls append their lines one after another.
     */
    public synchronized void writeObjects(String tag, String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), "ccsdk/log.txt");
        // The result of mkdirs is not checked. If the directory is still missing, the writer below
        // fails and the error is only logged.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Logger.debug("SdLogWriter", "write failed:", e);
        }
    }
}
