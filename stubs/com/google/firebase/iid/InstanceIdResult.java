// A stand-in for Firebase Instance ID's result (firebase-iid is not served by the registry).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
