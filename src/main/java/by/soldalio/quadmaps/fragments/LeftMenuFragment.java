package by.soldalio.quadmaps.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import by.soldalio.quadmaps.NoAuthorizationMainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.billing.BillingFragment;
import by.soldalio.quadmaps.events.MessageDialogEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.fragments.settings.SettingsFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.CoutUnreadMessageTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;

/**
 * Navigation drawer: opens root sections, external links, the profile, messages and logout, and
 * shows the unread message count.
 */
public class LeftMenuFragment extends BillingFragment implements View.OnClickListener {
    private RadioButton mMap, mUsers, mPlaces, mNews, mSettings, mAbout, mSparePartsButton, mOrderSpareparts, mForum;
    private RadioButton mTracks, mAdMenuButton;
    private Button mExitButton;
    protected TextView mNameTextView;
    protected ImageView mAvatarImageView;

    protected ImageView mImgToolBarMessage;
    protected TextView mTxtToolBarMessage;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected int getTitleName() {
        // 0 means this fragment sets no title.
        return 0;
    }

    @Override
    protected void mapViews(View view) {
        mMap = view.findViewById(R.id.mapMenuButton);
        mUsers = view.findViewById(R.id.usersMenuButton);
        mPlaces = view.findViewById(R.id.placesMenuButton);
        mNews = view.findViewById(R.id.newsMenuButton);
        mSettings = view.findViewById(R.id.settingsMenuButton);
        mAbout = view.findViewById(R.id.aboutButton);
        mOrderSpareparts = view.findViewById(R.id.orderSparePartsButton);
        mSparePartsButton = view.findViewById(R.id.sparePartsButton);
        mTracks = view.findViewById(R.id.tracksMenuButton);
        mAdMenuButton = view.findViewById(R.id.adMenuButton);
        mNameTextView = view.findViewById(R.id.nameTextView);
        mAvatarImageView = view.findViewById(R.id.avatarImageView);
        mExitButton = view.findViewById(R.id.actionExit);
        mForum = view.findViewById(R.id.forumButton);

        mImgToolBarMessage = view.findViewById(R.id.imgMessage);
        mTxtToolBarMessage = view.findViewById(R.id.txtCountMessage);
    }

    @Override
    protected void initActions() {
        mMap.setOnClickListener(this);
        mUsers.setOnClickListener(this);
        mPlaces.setOnClickListener(this);
        mNews.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mForum.setOnClickListener(this);
        mAdMenuButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mAvatarImageView.setOnClickListener(this);
        mOrderSpareparts.setOnClickListener(this);
        mSparePartsButton.setOnClickListener(this);
        mTracks.setOnClickListener(this);
        updateProfileInformation();
        // The ad button is hidden when the current user has ads disabled; with no user it stays
        // shown.
        if (mSettingsModel.getCurrentUser() != null &&
                mSettingsModel.getCurrentUser().isAdvertisementDisabled()) {
            hideAdMenuButton();
        }
        mImgToolBarMessage.setOnClickListener(this);
        mTxtToolBarMessage.setOnClickListener(this);
        loadCountUnreadMessage();
    }

    private void hideAdMenuButton() {
        mAdMenuButton.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        mMap.setText(getResources().getString(R.string.navigation_map));
        mUsers.setText(getResources().getString(R.string.navigation_users));
        mPlaces.setText(getResources().getString(R.string.navigation_places));
        mNews.setText(getResources().getString(R.string.navigation_news));
        mSettings.setText(getResources().getString(R.string.navigation_settings));
        mAbout.setText(getResources().getString(R.string.menu_title_filter_about));
        mForum.setText(getResources().getString(R.string.menu_title_filter_forum));
        mAdMenuButton.setText(getResources().getString(R.string.menu_title_filter_ad));
        mOrderSpareparts.setText(getResources().getString(R.string.menu_title_filter_sparepart));
        mSparePartsButton.setText(getResources().getString(R.string.menu_title_filter_sparepart_new));
        mTracks.setText(getResources().getString(R.string.menu_title_filter_tracks));
        mExitButton.setText(getResources().getString(R.string.menu_drawer_close));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.mapMenuButton:
                // Each section is opened only if it is not already on top, so the same screen is
                // not rebuilt.
                if (getOpenFragment() instanceof MainMapFragment) {
                    break;
                }
                mNavigationHandler.openRootFragment(MainMapFragment.class, new Bundle());
                break;
            case R.id.placesMenuButton:
                if (getOpenFragment() instanceof PlaceListFragment) {
                    break;
                }
                mNavigationHandler.openRootFragment(PlaceListFragment.class, null);

                break;
            case R.id.newsMenuButton:
                if (getOpenFragment() instanceof NewsListFragment) {
                    break;
                }
                mNavigationHandler.openRootFragment(NewsListFragment.class, null);
                break;
            case R.id.settingsMenuButton:
                if (getOpenFragment() instanceof SettingsFragment) {
                    break;
                }
                mNavigationHandler.openRootFragment(SettingsFragment.class, null);

                break;
            case R.id.usersMenuButton:
                if (getOpenFragment() instanceof CustomerListFragment) {
                    break;
                }
                Bundle bundle = new Bundle();
                // Tells CustomerListFragment it was opened from the menu.
                bundle.putBoolean("fromMenu",true);
                mNavigationHandler.openRootFragment(CustomerListFragment.class, bundle);

                break;

            case R.id.aboutButton:
                if (getOpenFragment() instanceof AboutFragment) {
                    break;
                }
                mNavigationHandler.openRootFragment(AboutFragment.class, null);

                break;

            case R.id.forumButton:
                try {
                    // startActivity throws if no app can handle the link; the error is only logged
                    // so the menu keeps working.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.atvclub.ru/index.php"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Log.e("Exception Caught", e.toString());
                }
                break;

            case R.id.actionExit:
                logOut();
                break;
            case R.id.orderSparePartsButton:
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Log.e("Exception Caught", e.toString());
                }
                break;
            case R.id.adMenuButton:
                // purchase() comes from BillingFragment; on success ON_ADVERTISEMENT_DISABLED
                // hides this button.
                purchase();
                break;
            case R.id.avatarImageView:
                openProfile();
                break;
            case R.id.sparePartsButton:
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://parts-shop.example/consumables.html"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Log.e("Exception Caught", e.toString());
                }
                break;
            case R.id.tracksMenuButton:
                if(getOpenFragment() instanceof TracksListFragment){
                    break;
                }
                mNavigationHandler.openRootFragment(TracksListFragment.class, null);
                break;
            case R.id.imgMessage:
            case R.id.txtCountMessage:
                openMessages();
                break;
            default:
                break;
        }
    }

    // Fragment currently on top of the back stack
    private Fragment getOpenFragment(){
        // The back-stack entry count is used as the index into the fragment list, so it assumes
        // one base fragment plus one per stack entry in that order; any other layout gives the
        // wrong fragment or an IndexOutOfBoundsException.
        return getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount());
    }

    private void logOut() {
        // Skipped while a question dialog is already showing, so repeated taps do not stack
        // dialogs.
        if (!DialogUtil.isQuestionDialogShow()) {
            String titleText = getResources().getString(R.string.dialog_log_out_exit);

            String posButtonText = getResources().getString(R.string.dialog_button_ok);
            String negButtonText = getResources().getString(R.string.dialog_button_cancel);

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored settings are cleared before leaving for the logged-out activity, so
                    // it starts with no current user.
                    Settings.getInstance().clear();
                    Intent intent =
                            new Intent(getActivity(), NoAuthorizationMainActivity.class);
                    mNavigationHandler.openActivity(intent, false);
                }
            };

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogUtil.showQuestionDialog(getActivity(),
                    null,
                    titleText,
                    positiveListener,
                    negativeListener,
                    posButtonText,
                    negButtonText);
        }
    }

    protected void openMessages() {
        mNavigationHandler.openFragment(DialogChatListFragment.class, true, null);
    }

    protected void openProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("userId", Settings.getInstance().getCurrentUserId());
        bundle.putBoolean("isForMyUser", true);
        mNavigationHandler.openFragment(MyUserFragment.class, true, bundle);
    }

    protected void updateProfileInformation() {
        Customer currentUser = Settings.getInstance().getCurrentUser();
        if (currentUser != null) {
            mNameTextView.setText(currentUser.getName() + " " + currentUser.getSurname());
            AsyncImageLoader.getInstance(getActivity())
                    .loadCircleImageByUrl(mAvatarImageView, currentUser.getAvatarId());
        }
    }

    protected void loadCountUnreadMessage() {
        new CoutUnreadMessageTask(getActivity(), new BaseTask.OnCallbackHandler<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                onLoadCountUnreadMessageSuccess(count);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
            }
        }).executeAsyncTask();
    }

    private void onLoadCountUnreadMessageSuccess(Integer count) {
        // A count of zero or less hides the badge.
        if (count > 0) {
            mTxtToolBarMessage.setVisibility(View.VISIBLE);
            mTxtToolBarMessage.setText(String.valueOf(count));
        } else {
            mTxtToolBarMessage.setVisibility(View.GONE);
        }
    }

    protected void updateDrawerBasedOnLangulage() {
        // Spare-part ordering and news are only shown for the "ru" language; any other value hides
        // both.
        if (settings.getLanguage().equals(RUS)) {
            mOrderSpareparts.setVisibility(View.VISIBLE);
            mNews.setVisibility(View.VISIBLE);
        } else {
            mOrderSpareparts.setVisibility(View.GONE);
            mNews.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(Object object) {
        // Any message dialog event refreshes the unread count.
        if (object instanceof MessageDialogEvent) {
            loadCountUnreadMessage();
        }
    }

    /**
     * Runs on the main thread because it changes views.
     */
    public void onEventMainThread(SimpleActionEvent object) {
        if (object == SimpleActionEvent.ON_PROFILE_UPDATE) {
            updateProfileInformation();
            updateDrawerBasedOnLangulage();
        }

        if (object == SimpleActionEvent.ON_ADVERTISEMENT_DISABLED) {
            hideAdMenuButton();
        }
    }

}
