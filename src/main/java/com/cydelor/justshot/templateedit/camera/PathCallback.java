package com.cydelor.justshot.templateedit.camera;

/** Hands back one result: a path, a loaded text, or whether a step succeeded. */
public interface PathCallback<T> {
    void onResult(T result);
}
