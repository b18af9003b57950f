// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean ready;
    private final ATAdInfo topAdInfo;
    public ATAdStatusInfo(boolean ready, ATAdInfo topAdInfo) { this.ready = ready; this.topAdInfo = topAdInfo; }
    public boolean isReady() { return ready; }
    public ATAdInfo getAtTopAdInfo() { return topAdInfo; }
}
