// A stand-in for the Adjust SDK's start-up settings (see Adjust.java).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel = LogLevel.INFO;
    public boolean eventBufferingEnabled;
    public OnEventTrackingSucceededListener onEventTrackingSucceededListener;
    public OnEventTrackingFailedListener onEventTrackingFailedListener;
    public OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    public OnSessionTrackingFailedListener onSessionTrackingFailedListener;
    public OnAttributionChangedListener onAttributionChangedListener;

    /**
     * The context is ignored in this stub, whereas Adjust's own config keeps the application
     * context.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setEventBufferingEnabled(Boolean enabled) {
        eventBufferingEnabled = enabled != null && enabled;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
        onEventTrackingSucceededListener = l;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
        onEventTrackingFailedListener = l;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
        onSessionTrackingSucceededListener = l;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
        onSessionTrackingFailedListener = l;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener l) {
        onAttributionChangedListener = l;
    }
}
