// A stand-in for the Amazon Publisher Services SDK (not served here): no bids, nothing is sent.
package com.amazon.device.ads;

public enum MRAIDPolicy { AUTO_DETECT, CUSTOM, DFP, MOPUB, NONE }
