// A stand-in for the mobile ads SDK's full-screen ad screen (no ad ever fills here, so it shows nothing).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
