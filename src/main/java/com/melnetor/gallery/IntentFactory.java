package com.melnetor.gallery;

import android.content.Intent;

/** Makes the intent that a chosen item leads to; null means nothing is started. */
public interface IntentFactory<T> {
    Intent create(T item);
}
