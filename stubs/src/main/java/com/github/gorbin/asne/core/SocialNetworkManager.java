// Stand-in for ASNE's SocialNetworkManager: a small working replacement written for this project; only the members the app calls.
// A headless fragment; its networks count as initialized once it is created.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialNetworkManager extends Fragment {

    private final Map<Integer, SocialNetwork> mSocialNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener mOnInitializationCompleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOnInitializationCompleteListener != null) {
            mOnInitializationCompleteListener.onSocialNetworkManagerInitialized();
        }
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        mSocialNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    public SocialNetwork getSocialNetwork(int socialNetworkId) {
        return mSocialNetworks.get(socialNetworkId);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return new ArrayList<>(mSocialNetworks.values());
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        mOnInitializationCompleteListener = listener;
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }
}
