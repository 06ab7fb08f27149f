/*
 * Builds ASNE social network objects for the FB and VK integrations, giving each one an app id
 * read from string resources and a permission scope. getNetwork picks the builder from a numeric
 * id, so a caller holding only an id can get the matching network for a fragment.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import by.soldalio.quadmaps.R;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;

import java.util.ArrayList;
import java.util.Arrays;

public class SocialUtil {
    public static final String SOCIAL_NETWORK_AUTHORIZATION_TAG = "socialNetworkAuthorizationTag";

    /**
     * Ids matched in getNetwork to choose the network; any other value there yields null.
     */
    public static final int FB_ASNE_ID = 4;
    public static final String FB_TYPE = "FB";
    public static final int VK_ASNE_ID = 5;
    public static final String VK_TYPE = "VK";

    private SocialUtil() {
    }

    public static String getKeyVK(final Context context) {
        return context.getResources().getString(R.string.vk_app_id);
    }

    public static String getKeyFB(final Context context) {
        return context.getResources().getString(R.string.fb_app_id);
    }

    /**
     * A new array is built on each call, so a caller can change it without affecting later
     * callers.
     */
    public static String[] getVKScope() {
        return new String[]{
                "friends",
                "wall",
                "offline",
                "nohttps"
        };
    }

    public static ArrayList<String> getFBScope() {
        return new ArrayList<>(Arrays.asList("public_profile, email, user_friends, user_location, user_birthday"));
    }

    public static FacebookSocialNetwork getFacebookNetwork(final Fragment fragment) {
        return new FacebookSocialNetwork(fragment, getFBScope());
    }

    public static SocialNetwork getNetwork(final Fragment fragment, final int socialNetworkID) {
        switch (socialNetworkID) {
            case VK_ASNE_ID:
                return getVKNetwork(fragment);
            case FB_ASNE_ID:
                return getFacebookNetwork(fragment);
            default:
                return null;
        }
    }

    public static VkSocialNetwork getVKNetwork(final Fragment fragment) {
        // The app id is read through fragment.getActivity(), so the fragment must be attached to
        // an activity when this is called.
        return new VkSocialNetwork(fragment, getKeyVK(fragment.getActivity()), getVKScope());
    }
}
