/*
 * Saves an OkHttp response body to a file with a fixed directory and name, reporting progress
 * while it copies. parseResponse hands the body to saveFile, which creates missing directories and
 * copies the stream in 2 KB chunks. Each chunk posts a progress update to the handler from
 * HttpUtils, so onDownProgress runs there rather than on the reading thread. The body and both
 * streams are closed in the finally block whether the copy succeeds or fails.
 */
package com.fenvabex.network.callback;

import com.fenvabex.network.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(ResponseBody responseBody) throws IOException {
        return saveFile(responseBody);
    }

    /**
     * 写入文件
     *
     * @param response 响应
     * @return 文件
     * @throws IOException 异常
     */
    private File saveFile(ResponseBody response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            byte[] buf = new byte[2048];
            int len;
            long sum = 0;
            inputStream = response.byteStream();

            final long total = response.contentLength();

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, destFileName);
            // Opening the stream this way overwrites any existing file with the same name.
            outputStream = new FileOutputStream(file);

            while ((len = inputStream.read(buf)) != -1) {
                sum += len;
                outputStream.write(buf, 0, len);
                // The running count is copied into a final local so each Runnable reports the
                // count at its own chunk, not a later value of sum.
                final long updatedSum = sum;

                HttpUtils.getInstance().getHANDLER().post(new Runnable() {
                    @Override
                    public void run() {
                        // Multiplying by 1.0f forces float division; for example, 4096 of 10240
                        // bytes gives 0.4 instead of integer 0.
                        onDownProgress(updatedSum * 1.0f / total, total);
                    }
                });
            }

            outputStream.flush();
            return file;

        } finally {
            try {
                response.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The output stream is closed in its own try so an error while closing the input
            // cannot leave the file stream open.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
