package com.cydelor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A resource kept in a folder: an absolute path is a folder on disk (downloaded resources), any
 * other path a folder under the app's assets. Subclasses read their config from it in loadConfig().
 */
public abstract class ConfigResource {
    protected final Context mContext;
    public final String mRoot;

    public ConfigResource(Context context, String root) {
        this.mContext = context;
        this.mRoot = root == null ? "" : root;
    }

    protected abstract void loadConfig();

    public String getRoot() {
        return mRoot;
    }

    public String getPath() {
        return mRoot;
    }

    public boolean isAssetResource() {
        return !mRoot.startsWith(File.separator);
    }

    /** Opens a file of the folder; the caller closes it. */
    protected InputStream openFile(String name) throws IOException {
        if (isAssetResource()) {
            if (mContext == null) {
                throw new IOException("no context for asset " + name);
            }
            return mContext.getAssets().open(mRoot.isEmpty() ? name : mRoot + "/" + name);
        }
        return new FileInputStream(new File(mRoot, name));
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    protected String loadStringFile(String name) {
        try (InputStream in = openFile(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file decoded as a bitmap, or null. */
    public Bitmap createBitmap(String name) {
        if (name == null) {
            return null;
        }
        try (InputStream in = openFile(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
