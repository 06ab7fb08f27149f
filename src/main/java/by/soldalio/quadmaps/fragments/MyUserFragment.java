package by.soldalio.quadmaps.fragments;

import android.view.View;

/**
 * The signed-in user's own profile: the public profile without the ways to message oneself.
 */
public class MyUserFragment extends UserFragment {

    /**
     * Runs after the inherited setup, so these views end hidden whatever that setup set.
     */
    @Override
    protected void initActions() {
        super.initActions();
        mImgToolBarMessage.setVisibility(View.GONE);
        mBtnOfferRide.setVisibility(View.GONE);
    }
}
