// Stand-in for ASNE's VkSocialNetwork: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.vk;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class VkSocialNetwork extends SocialNetwork {

    public static final int ID = 5;

    public VkSocialNetwork(Fragment fragment, String key, String[] permissions) {
        // The key and permissions are ignored, unlike ASNE.
        super(fragment, ID);
    }
}
