// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
