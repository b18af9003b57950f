package com.applovin.mediation;

/**
 * A stand-in for AppLovin MAX's MaxError (the SDK is not served here).
 */
public interface MaxError {
    int NO_FILL = 204;

    int getCode();

    String getMessage();
}
