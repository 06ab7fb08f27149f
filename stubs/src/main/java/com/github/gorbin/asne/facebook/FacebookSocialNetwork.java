// Stand-in for ASNE's FacebookSocialNetwork: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.facebook;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.ArrayList;

public class FacebookSocialNetwork extends SocialNetwork {

    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, ArrayList<String> permissions) {
        // The permissions are ignored, unlike ASNE.
        super(fragment, ID);
    }
}
