// A stand-in for the native/GL render engine's save callback: the saved file's path, or null when saving failed.
package com.lanrovo.render.engine.callback;

public interface SaveCallback {
    void onSaved(String path);
}
