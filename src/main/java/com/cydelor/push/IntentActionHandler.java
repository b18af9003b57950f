/*
 * Contract for code that acts on an incoming Intent with a Context and returns a boolean result.
 */
package com.cydelor.push;

import android.content.Context;
import android.content.Intent;

public interface IntentActionHandler {
    boolean handle(Context context, Intent intent);
}
