// Stand-in for ASNE's SocialNetwork (Facebook and VK sign-in): a small working replacement written for this project; only the members the app calls.
// It signs in only as the person a test or run has set with setSignInPerson; otherwise sign-in reports an error.
package com.github.gorbin.asne.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

public abstract class SocialNetwork {

    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";

    private static final String ACCOUNTS = "asne_stand_in_accounts";

    private final Fragment mFragment;
    private final int mId;
    private SocialPerson mPerson;
    private AccessToken mAccessToken;
    private OnLoginCompleteListener mOnLoginCompleteListener;
    private OnRequestSocialPersonCompleteListener mOnRequestCurrentPersonCompleteListener;

    protected SocialNetwork(Fragment fragment, int id) {
        mFragment = fragment;
        mId = id;
    }

    /**
     * Hook for a test or a run, never called by the app: the person (id, name, access token) that the network
     * with socialNetworkId signs in as on this install. A null id removes the person.
     */
    public static void setSignInPerson(Context context, int socialNetworkId, String id, String name, String accessToken) {
        context.getApplicationContext().getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE).edit()
                .putString(socialNetworkId + ".id", id)
                .putString(socialNetworkId + ".name", name)
                .putString(socialNetworkId + ".token", accessToken)
                .commit();
    }

    public int getID() {
        return mId;
    }

    public boolean isConnected() {
        return mPerson != null;
    }

    public void requestLogin() {
        SharedPreferences accounts = mFragment.requireContext().getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
        String id = accounts.getString(mId + ".id", null);
        if (id == null) {
            // Calls the listener before requestLogin returns, unlike ASNE, which answers only
            // after the network's sign-in screen.
            mOnLoginCompleteListener.onError(mId, REQUEST_LOGIN, "No account to sign in with", null);
            return;
        }
        mPerson = new SocialPerson();
        mPerson.id = id;
        mPerson.name = accounts.getString(mId + ".name", null);
        mAccessToken = new AccessToken(accounts.getString(mId + ".token", null));
        mOnLoginCompleteListener.onLoginSuccess(mId);
    }

    public void requestCurrentPerson() {
        if (mPerson == null) {
            mOnRequestCurrentPersonCompleteListener.onError(mId, REQUEST_GET_CURRENT_PERSON, "Not signed in", null);
        } else {
            mOnRequestCurrentPersonCompleteListener.onRequestSocialPersonSuccess(mId, mPerson);
        }
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public void logout() {
        mPerson = null;
        mAccessToken = null;
    }

    public void cancelAll() {
        // Every request is answered at once, so none is ever pending.
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        mOnLoginCompleteListener = listener;
    }

    public void setOnRequestCurrentPersonCompleteListener(OnRequestSocialPersonCompleteListener listener) {
        mOnRequestCurrentPersonCompleteListener = listener;
    }
}
