// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode { NO_FILL, SERVER_INVALID_RESPONSE, CONNECTION_ERROR, UNSPECIFIED }
