package com.galbemex.common.ok.dl;

import com.galbemex.common.ok.body.ProgressResponseBody;
import com.galbemex.common.util.FileUtils;
import com.galbemex.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description: File downloader.
 */
public class FileDownloader {

    private static final String TAG = LogUtils.makeLogTag("FileDownloader");

    FileDownloader() {
    }

    public interface DownloadListener {

        /**
         * Called before downloading.
         */
        void onStart();

        /**
         * Called in downloading progress.
         *
         * @param loadedBytes
         * @param totalBytes
         */
        void onProgress(long loadedBytes, long totalBytes);

        /**
         * Called after downloading success.
         *
         * @param file
         */
        void onSuccess(File file);

        /**
         * Called after the downloading failure.
         *
         * @param msg error message.
         */
        void onFailure(String msg);
    }

    /**
     * Trigger a download task, could be asynchronously.
     *
     * @param url        download to url.
     * @param target     the target file.
     * @param resume     whether to resume from the existing target file.
     * @param downloadListener download callback.
     */
    public static Call dl(String url, final File target, boolean resume, final DownloadListener downloadListener) {
        LogUtils.LOGD(TAG, "dl() called with: url = [" + url + "], target = [" + target + "], resume = [" + resume + "], downloadListener = [" + downloadListener + "]");

        Request request;
        long fileCompleted = 0;
        // A failed delete is reported through the listener, if any, and returns null.
        if (!resume) {
            if (target.exists()) {
                if (!target.delete()) {
                    if (null != downloadListener) {
                        downloadListener.onFailure("target file cannot delete.");
                    }
                    return null;
                }
            }
        }

        if (resume) {
            fileCompleted = FileUtils.fileSize(target);
            // Asks the server to start at the local file length, e.g. a 1000-byte partial file
            // sends "bytes=1000-". If the file is absent, the offset comes from
            // FileUtils.fileSize.
            request = new Request.Builder().url(url).addHeader("RANGE", "bytes=" + fileCompleted + "-").build();
        } else {
            request = new Request.Builder().url(url).build();
        }

        if (null != downloadListener) {
            downloadListener.onStart();
        }
        final long finalFileCompleted = fileCompleted;
        // The offset that the response confirmed with a Content-Range; set in onResponse.
        final long[] progressOffset = {0};

        final ProgressResponseBody.ProgressResponseListener progressListener = new ProgressResponseBody.ProgressResponseListener() {
           @Override
           public void onResponseProgress(long loadedBytes, long totalBytes, boolean done) {
               if (null == downloadListener) {
                   return;
               }
               // Success fires when the response body is fully read, which can happen before
               // saveFile has closed the file.
               if (done) {
                   downloadListener.onSuccess(target);
               } else if(totalBytes != -1){
                   // A ranged body only covers the remaining bytes, so the local offset is added to
                   // both counts; a 1000-byte file plus 500 of 2000 received reports 1500 of 3000.
                   // Unknown lengths (-1) report no progress.
                   downloadListener.onProgress(loadedBytes + progressOffset[0], totalBytes + progressOffset[0]);
               }
           }
       };

        // A new client is built per call so the interceptor can wrap the body with this call's own
        // progress listener.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), progressListener))
                                .build();
                    }
                })
                .build();
        Call call = okHttpClient.newCall(request);
        // Runs asynchronously, so the returned Call can be cancelled but the listener is invoked
        // on the client's worker threads.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != downloadListener) {
                    downloadListener.onFailure("error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.LOGD(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                if (!response.isSuccessful()) {
                    response.close();
                    if (null != downloadListener) {
                        downloadListener.onFailure("response is null.");
                    }
                    return;
                }

                // Without a Content-Range header the server sent the whole file, so the offset is
                // dropped here and saveFile writes the file anew.
                long fileCompleted = 0;
                // the local offset only applies when the server answered with a Content-Range
                if(response.header("Content-Range") != null && response.header("Content-Range").length() != 0){
                    fileCompleted = finalFileCompleted;
                }
                progressOffset[0] = fileCompleted;
                // A body that breaks off or cannot be written never reports success, so it is
                // reported as a failure here.
                if (!saveFile(response, target, fileCompleted) && null != downloadListener) {
                    downloadListener.onFailure("save file failed.");
                }
            }

        });

        return call;
    }

    /**
     * Save file from response, appending to the destination file when completedLen is above 0.
     *
     * @param response
     * @param file        destination file.
     * @param completedLen   local completed length.
     * @return whether the whole body was read and written.
     */
    public static boolean saveFile(Response response, File file, long completedLen) {
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len;
        // Counts only the bytes written in this call, not completedLen, and is used only for
        // logging.
        int written = 0;
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            LogUtils.LOGD(TAG, "saveFile: Enter.");
            is = response.body().byteStream();
            // Appends after a completed part; with none the file is written anew.
            fos = new FileOutputStream(file, completedLen > 0);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Each chunk is flushed and then the loop sleeps 20 ms, which throttles the write
                // rate to at most one 4096-byte buffer per 20 ms.
                fos.flush();
                written += len;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "saveFile: InterruptedException " + e.getMessage());
                }
            }
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.LOGE(TAG, "saveFile: IOException " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "saveFile: finally IOException1 " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    LogUtils.LOGD(TAG, "saveFile: close file. completedLen = " + written);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "saveFile: finally IOException2 " + e.getMessage());
                }
            }
        }
        return saved;
    }

}
