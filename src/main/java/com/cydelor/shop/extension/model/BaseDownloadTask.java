package com.cydelor.shop.extension.model;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads the files of one item in the background, publishing progress in percent. */
public abstract class BaseDownloadTask<P, C> extends AsyncTask<P, Integer, Boolean> {
    protected final Context context;
    protected final C callback;

    public BaseDownloadTask(Context context, C callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Fetches the item's files; true when they are on the device. */
    protected abstract boolean downloadResource(P item);

    /** True when whoever asked for the download no longer wants it; the copy then stops. */
    protected abstract boolean ensureCancelDownload();

    /** The item is already on the device: nothing to fetch, it counts as done. */
    protected boolean handleExisting() {
        publishProgress(100);
        return true;
    }

    /** Saves url to path (replacing a file there when overwrite); false on an error or a cancel. */
    protected boolean downloadFile(String url, String path, boolean overwrite) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return true;
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (ensureCancelDownload()) {
                        file.delete();
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return false;
        }
    }
}
