package com.cydelor.common.network;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a multipart/form-data body from text fields and files.
 */
public class FormDataBuilder {

    private final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasParts;

    public static FormDataBuilder create() {
        return new FormDataBuilder();
    }

    public FormDataBuilder addField(String name, String value) {
        builder.addFormDataPart(name, value == null ? "" : value);
        hasParts = true;
        return this;
    }

    /** Adds the file at path under name; a missing file is skipped. */
    public FormDataBuilder addFile(String name, String path) {
        if (path == null) {
            return this;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return this;
        }
        RequestBody body = RequestBody.create(file, MediaType.parse("application/octet-stream"));
        builder.addFormDataPart(name, file.getName(), body);
        hasParts = true;
        return this;
    }

    /** The body; a builder with no parts gives an empty form field so the body stays valid. */
    public MultipartBody build() {
        if (!hasParts) {
            builder.addFormDataPart("", "");
        }
        return builder.build();
    }
}
