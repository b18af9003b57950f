package com.melnetor.gallery;

import android.content.Intent;

/** A caller's way to turn the chosen item into the intent to start next (null: none). */
public interface IntentProvider<T> {
    Intent provideIntent(T item);
}
