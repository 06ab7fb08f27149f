// Stand-in for ASNE's SocialNetworkListener: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.core.listener.base;

public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
