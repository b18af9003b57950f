package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.net.Uri;

import com.cydelor.justshot.templateedit.edit.enhance.model.BaseResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import retrofit2.Call;

/**
 * A stand-in for the cloud algorithm SDK's model base: the vendor's upload service is not
 * available, so uploadImage keeps the picture in the app's cache folder cloud_upload and answers
 * its file address, which the server requests that follow hand on and the download then reads.
 */
public abstract class BaseCloudModel {
    protected final Context context;

    public BaseCloudModel(Context context) {
        this.context = context;
    }

    protected abstract void prepare();

    protected abstract <T> Call<BaseResponse<T>> createCall();

    protected abstract String getModuleName();

    /** The address of the uploaded picture; null when the picture can't be read or kept. */
    public String uploadImage(Context context, String path) {
        File source = new File(path == null ? "" : path);
        File target = new File(context.getCacheDir(), "cloud_upload/" + System.currentTimeMillis() + "_" + source.getName());
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(target).toString();
    }
}
