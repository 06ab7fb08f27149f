// Stand-in for ASNE's OnLoginCompleteListener: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnLoginCompleteListener extends SocialNetworkListener {
    void onLoginSuccess(int socialNetworkID);
}
