/*
 * Extracts payload from the app's own APK on a background thread. The last entry whose name starts
 * with assets/infoplay is written to infoplay.apk under a cache folder, then each entry under
 * assets/sdcard/ goes to the same relative path on external storage. The worker updates the shared
 * volatile copiedBytes and running fields and posts bare messages to a main-looper Handler. That
 * handler reads the current counters and calls the listener on the main thread. stopCopy only
 * clears running; the worker sees this between chunks and still reports completion, with an empty
 * path.
 */
package com.cc.ccplayer.game.installer.activity;

import lib.zip.core.ZipReader;
import lib.zip.core.model.ZipEntryInfo;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.cc.sdk.util.Logger;
import com.cc.sdk.util.SdLogWriter;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ObbCopyHelper
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ObbCopyHelper instance;
    private ObbCopyListener listener;
    /**
     * Written only by the worker and read by the handler on the main thread, so each read gets the
     * latest total rather than a per-message snapshot.
     */
    private volatile long copiedBytes = 0;
    /**
     * Taken from the size resource rather than from the zip entries, so the progress ratio is only
     * as accurate as that number.
     */
    private volatile long totalBytes = 0;
    /**
     * Cleared by stopCopy, by the worker's normal end or by its failure; the worker polls it to
     * decide whether to keep copying.
     */
    private volatile boolean running = false;
    private Thread worker;

    public static ObbCopyHelper getInstance()
    {
        if(instance == null)
        {
            synchronized (ObbCopyHelper.class)
            {
                if(instance == null)
                {
                    instance = new ObbCopyHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Progress messages carry no numbers, so several queued ones may all report the same latest
     * copiedBytes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // 100: 进度, 101: 完成, 102: 失败
            if (msg.what == 100) {
                if (listener != null) {
                    listener.onProgress(copiedBytes, totalBytes);
                }
            } else if (msg.what == 101) {
                if (listener != null) {
                    String apkPath = "";
                    if(msg.obj instanceof String){
                        apkPath = (String)msg.obj;
                    }
                    listener.onComplete(apkPath);
                }
            } else if (msg.what == 102) {
                if(listener != null){
                    listener.onFailure();
                }
            }
        }
    };

    /**
     * Returns this so the call can be chained onto getInstance().
     */
    public ObbCopyHelper setListener(ObbCopyListener listener)
    {
        this.listener = listener;
        return this;
    }

    public interface ObbCopyListener{
        void onTotalSize(long totalSize);
        void onProgress(long currentSize, long totalSize);
        void onComplete(String apkPath);
        void onFailure();
    }

    /**
     * onTotalSize runs synchronously on the caller's thread before the worker starts; the other
     * callbacks arrive later through the handler.
     */
    public void startCopy(Context context){
        if(running){
            return;
        }
        // join blocks the calling thread, the main thread included if startCopy is called there.
        if(worker != null){
            try {
                worker.join(); // a stopped copy ends its last write first: one copy at a time
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        running = true;
        // Reset before the worker starts so a previous run's count is not carried over.
        copiedBytes = 0;
        totalBytes = InstallHelper.getTotalSize(context);
        if(listener != null){
            listener.onTotalSize(totalBytes);
        }
        worker = new Thread(){
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try{
                    ZipEntryInfo infoPlayEntry = null;
                    byte[] buf = new byte[4096];
                    File file;
                    // obb包解压到sd卡后的文件列表
                    List<ZipEntryInfo> obbFileList = new ArrayList<ZipEntryInfo>();
                    // sourceDir is the path of this app's installed APK, opened here as a zip.
                    ZipReader zipReader = new ZipReader(context.getApplicationInfo().sourceDir);
                    try {
                        // If iteration throws, the lists keep what was found so far and extraction
                        // still goes ahead; when several names start with assets/infoplay, the
                        // last one wins.
                        for (ZipEntryInfo zipEntry : zipReader.entries()) {
                            String filename = zipEntry.getName();
                            Logger.debug("ZipFile", "fileName:", filename);

                            if (filename.startsWith("assets/infoplay")) {
                                infoPlayEntry = zipEntry;
                            } else if(filename.startsWith("assets/sdcard/")){
                                obbFileList.add(zipEntry);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 解压InfoPlay apk到指定的路径
                    Logger.debug("CopyObbHelper", "copy infoplay");
                    SdLogWriter.getInstance().writeObjects("CopyObbHelper", "copy infoplay");
                    // The delete matters because RandomAccessFile in "rw" mode does not truncate,
                    // so a longer old file would keep stale bytes past the new end.
                    file = new File(getCacheDirPath(context) + "/APK", "infoplay.apk");
                    if(file.exists()){
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                    String apkPath = file.getAbsolutePath();
                    InputStream is = zipReader.openStream(infoPlayEntry);
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    int infoLen = 0;
                    // running is tested before each 4096-byte read, so a stop takes effect after
                    // at most one more chunk, and the streams below are still closed.
                    while (running && (infoLen = is.read(buf)) > -1) {
                        if(!running){
                            break;
                        }
                        raf.write(buf, 0, infoLen);
                        copiedBytes +=infoLen;
                        Logger.debug("CopyObbHelper", "infoplay read size:" + infoLen);
                        SdLogWriter.getInstance().writeObjects("CopyObbHelper", "infoplay read size:" + infoLen);
                        handler.obtainMessage(100).sendToTarget();
                    }
                    is.close();
                    raf.close();

                    Logger.debug("CopyObbHelper", "copy obb data");
                    SdLogWriter.getInstance().writeObjects("CopyObbHelper", "copy obb data");
                    // 解压OBB文件到指定路径
                    if(running){
                        if(!obbFileList.isEmpty()){
                            for (ZipEntryInfo obbFile : obbFileList)
                            {
                                if(!running){
                                    break;
                                }
                                Logger.debug("CopyObbHelper", "open filePath:" + obbFile.getName());
                                SdLogWriter.getInstance().writeObjects("CopyObbHelper", "open filePath:" + obbFile.getName());
                                is = zipReader.openStream(obbFile);
                                // Example: "assets/sdcard/Android/obb/game.obb" becomes
                                // "Android/obb/game.obb", written under the external storage root
                                // with the same folders.
                                String relativePath = obbFile.getName().substring("assets/sdcard/".length());
                                file = new File(Environment.getExternalStorageDirectory(), "/" + relativePath);
                                // Deleted for the same reason as the APK: "rw" mode would leave
                                // old trailing bytes.
                                if (file.exists()) {
                                    file.delete();
                                }
                                Logger.debug("CopyObbHelper", "read size:" + file.getParentFile().exists());
                                file.getParentFile().mkdirs();
                                Logger.debug("CopyObbHelper", "read size:" + file.exists());
                                raf = new RandomAccessFile(file, "rw");

                                int len = 0;
                                while (running && (len = is.read(buf)) > -1) {
                                    if(!running){
                                        break;
                                    }
                                    raf.write(buf, 0, len);
                                    copiedBytes +=len;
                                    Logger.debug("CopyObbHelper", "read size:" + len);
                                    Logger.debug("CopyObbHelper", "mCurrentSize:" + copiedBytes);
                                    Logger.debug("CopyObbHelper", "copy obb:" + file.getAbsolutePath());
                                    handler.obtainMessage(100).sendToTarget();
                                }
                                is.close();
                                raf.close();
                                Logger.debug("CopyObbHelper", "aaa:" + file.exists());
                            }
                        }

                    }

                    Logger.debug("CopyObbHelper", "333:" + file.exists());
                    String targetPath = "";
                    // running is still true only when nothing stopped the copy, so the APK path is
                    // sent only after a full run, and a stopped run completes with "".
                    if(running){
                        targetPath = apkPath;
                    }
                    // Cleared before posting, so a startCopy called from onComplete passes the
                    // running test and then joins this nearly finished worker.
                    running = false;
                    handler.obtainMessage(101, targetPath).sendToTarget();

                }catch(Exception e){
                    e.printStackTrace();
                    String content = e.toString();
                    if (!TextUtils.isEmpty(content)) {
                        Logger.debug("CopyObbHelper", "startCopy Exception:" + content);
                        SdLogWriter.getInstance().writeObjects("CopyObbHelper", "startCopy Exception:" + content);
                    }
                    // Any exception from opening, reading or writing lands here; files already
                    // written are left in place.
                    running = false;
                    handler.obtainMessage(102).sendToTarget();
                }
            }
        };
        worker.start();

    }

    public void stopCopy(){
        running = false;
    }

    /**
     * Uses the internal cache only when external storage is both unmounted and removable.
     * Otherwise it uses the app's external cache dir, or "" if that is null or does not exist.
     */
    private static String getCacheDirPath(Context context) {
        String cacheFile = "";
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            File file = context.getCacheDir();
            cacheFile = file.getPath();
        } else {
            File appCacheDir = context.getExternalCacheDir();
            if (null != appCacheDir && appCacheDir.exists()) {
                cacheFile = appCacheDir.getPath();
            }
        }
        return cacheFile;
    }

}
