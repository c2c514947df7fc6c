/*
 * Saves data into the device media store: each method inserts a row describing the item, opens a
 * write stream on the returned content URI, writes the bytes, then closes everything in a finally
 * block. On Android Q and later the row is inserted with IS_PENDING set to 1 and reset to 0 at the
 * end, so other apps do not see a half-written item. Both methods reach the ContentResolver
 * through the static context of UtilsContentProvider and report results only through LogUtils,
 * returning nothing to the caller.
 */
package com.fenvabex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    /**
     * Copies all of is into a new entry under mediaUri with the given name, description and MIME
     * type; once the insert yields a URI, the finally block closes is, so the caller hands the
     * stream over.
     */
    private static void insertMediaFile(InputStream is, Uri mediaUri, String mimeType, String fileName, String description, String path) {
        OutputStream fos = null;

        // 1、create content values
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put("description", description);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH and IS_PENDING are only set from Q onward; on older versions path is
        // ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (path != null) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            }
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        // 2、insert the file in album
        ContentResolver resolver = UtilsContentProvider.context.getContentResolver();
        Uri insertedContent = resolver.insert(mediaUri, values);
        // A null URI means no row exists, so there is nothing to write, unmark or close.
        if (insertedContent == null) {
            LogUtils.E("insert media file failed. (1)");
            return;
        }

        try {
            // 3、read and write the data
            byte[] buffer;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertedContent, "w", null);
                if (pfd != null) {
                    fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd); // closing it closes pfd
                } else {
                    LogUtils.E("insert media file failed. (3)");
                    return;
                }
            } else {
                fos = resolver.openOutputStream(insertedContent, "w");
            }

            buffer = new byte[8192];
            // The first read decides the branch: a stream that is empty from the start writes
            // nothing and logs code (2).
            int length = is.read(buffer);
            // For a 20000-byte stream with this 8192-byte buffer the loop writes 8192, 8192 and
            // then 3616 bytes before read returns -1.
            if (length != -1 && fos != null) {
                do { // the whole stream, however it comes in
                    fos.write(buffer, 0, length);
                } while ((length = is.read(buffer)) != -1);
                fos.flush();
                LogUtils.D("insert media file success. ");
            } else {
                LogUtils.E("insert media file failed. (2)");
            }

        } catch (FileNotFoundException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
        } finally {
            // The pending flag is reset whether or not the copy succeeded, so the row always ends
            // up visible on Q and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(insertedContent, values, null, null);
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into the external Images collection with MIME type image/jpeg;
     * after a successful insert the finally block recycles the bitmap, so the caller must not use
     * it once this returns.
     */
    public static void insertBitmapToAlbum(Bitmap bitmap, String fileName, String description, String path) {
        OutputStream fos = null;

        // 1、create content values
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put("description", description);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (path != null) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            }
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        // 2、insert the file in album
        ContentResolver resolver = UtilsContentProvider.context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            LogUtils.E("insert media file failed. (1)");
            return;
        }

        try {
            // 3、read and write the bitmap
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
                if (pfd != null) {
                    fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd); // closing it closes pfd
                } else {
                    LogUtils.E("insert media file failed. (2)");
                    return;
                }
            } else {
                fos = resolver.openOutputStream(uri, "w");
            }

            // 100 is the top of the JPEG quality range of 0 to 100.
            final int JPEG_COMPRESSION = 100;
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, fos)) {
                LogUtils.D("insert media file success. ");
                bitmap.recycle();
            } else {
                LogUtils.E("insert media file failed. (10)");
                resolver.delete(uri, null, null); // no picture: no entry
            }
        } catch (FileNotFoundException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
            // The row is also removed when the stream cannot be opened, so no empty image entry is
            // left behind.
            resolver.delete(uri, null, null);
        } finally {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
