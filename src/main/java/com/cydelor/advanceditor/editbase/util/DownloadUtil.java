/*
 * Fetches a zip with OkHttp into a file beside the target folder, unpacks it through ZipUtil while
 * leaving out "__MACOSX" entries, and reports to the listener. The zip file is deleted on every
 * path.
 */
package com.cydelor.advanceditor.editbase.util;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches a zipped resource package and unpacks it into its folder. */
public final class DownloadUtil {
    private DownloadUtil() {
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure(String url);

        void onProgress(int percent);
    }

    /** Blocks on the network; call it off the main thread. */
    public static void download(String url, File folder, DownloadListener listener) {
        // The zip sits next to the folder, so "/x/7_12" downloads into "/x/7_12.zip".
        File zip = new File(folder.getPath() + ".zip");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                listener.onFailure(url);
                return;
            }
            folder.getParentFile().mkdirs();
            java.nio.file.Files.copy(response.body().byteStream(), zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            // Progress is reported only at 90 after the copy and at 100 after unpacking.
            listener.onProgress(90);
            // ZipUtil returns false when an entry would land outside the folder; that is reported
            // as a failure.
            if (!ZipUtil.unzip(null, zip.getPath(), folder.getPath(), "__MACOSX")) {
                listener.onFailure(url);
                return;
            }
            listener.onProgress(100);
            listener.onSuccess();
        } catch (IOException | RuntimeException e) {
            listener.onFailure(url);
        } finally {
            zip.delete();
        }
    }
}
