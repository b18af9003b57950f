// A stand-in for Firebase Dynamic Links' short link (not served by the registry).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
