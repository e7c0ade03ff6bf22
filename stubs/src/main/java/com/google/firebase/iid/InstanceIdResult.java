/*
 * Stand-in for Google's Firebase push service (com.google.firebase, a plain stand-in, not rebuilt):
 * only the members that the app calls.
 */
package com.google.firebase.iid;

/**
 * What FirebaseInstanceId.getInstanceId() hands to its listener.
 */
public interface InstanceIdResult {

    String getToken();
}
