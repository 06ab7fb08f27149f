/*
 * Shows one user's profile (name, location, bike, rating, status, online mark, avatar and
 * place/track counts) and links to that user's places, tracks and chat. initActions reads the user
 * id from the arguments and starts an async CustomerIdTask. Success fills mModel and the views in
 * stages. A failed load instead builds a model from the signed-in user's stored data. When the
 * loaded profile is the signed-in user's, the stored copy is updated and a profile-update event is
 * posted. The click handlers need mModel, which stays null until the first load succeeds.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.CustomerIdTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;

import de.greenrobot.event.EventBus;

public class UserFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener,View.OnClickListener{
    public static final String USER_ID = "userId";
    public static final String IS_FOR_MY_USER = "isForMyUser";

    /**
     * Id of the profile to show, taken from the USER_ID argument; it stays null when there are no
     * arguments.
     */
    protected String mIdUser;
    private CustomerIdTask mUserIdTask;
    /**
     * Last loaded or locally built profile; null until onLoadCustomerSuccess runs with a non-null
     * result.
     */
    protected CustomerLink mModel;

    /**
     * Counts shown on the place and track buttons; they stay "0" until updEnd copies them from the
     * model.
     */
    protected String mCountCreatePlace = "0";
    protected String mCounCreateTrack = "0";

    protected Bundle mBundle;

    protected ImageView mImgToolBarBack;
    protected ImageView mImgToolBarMessage;
    protected ImageView mImgToolBarGraph;
    protected ImageView mImgAvatar;

    protected TextView mTxtName;
    protected TextView mTxtRangName;
    protected TextView mTxtStatus;
    protected TextView mTxtCity;
    protected TextView mTxtBikeName;
    protected TextView mTxtRangSpeed;
    protected TextView mTxtRangSpeedMax;
    protected TextView mTxtRangDistance;
    protected TextView mTxtSpeed;
    protected TextView mTxtSpeedMax;
    protected TextView mTxtDistance;

    protected Button mBtnTrack;
    protected Button mBtnPlace;
    protected Button mBtnOfferRide;

    /**
     * initActions overwrites this with getArguments(), so a bundle set here is replaced once the
     * actions are set up.
     */
    public void setBundle(Bundle mBundle) {
        this.mBundle = mBundle;
    }

    @Override
    protected void mapViews(View view) {

        initLocale();

        mImgToolBarBack = view.findViewById(R.id.imgBack);
        mImgToolBarGraph = view.findViewById(R.id.imgGraph);
        mImgToolBarMessage = view.findViewById(R.id.imgMessage);

        mImgAvatar = view.findViewById(R.id.imgAvatar);
        mTxtName = view.findViewById(R.id.txtName);
        mTxtRangName = view.findViewById(R.id.txtRangName);
        mTxtStatus = view.findViewById(R.id.txtStatus);
        mTxtCity = view.findViewById(R.id.txtCity);
        mTxtBikeName = view.findViewById(R.id.txtMoto);
        mTxtRangDistance = view.findViewById(R.id.txtRangOne);
        mTxtRangSpeed = view.findViewById(R.id.txtRangTwo);
        mTxtRangSpeedMax = view.findViewById(R.id.txtRangTree);
        mTxtDistance = view.findViewById(R.id.txtSpeedOne);
        mTxtSpeed = view.findViewById(R.id.txtSpeedTwo);
        mTxtSpeedMax = view.findViewById(R.id.txtSpeedTree);

        mBtnTrack = view.findViewById(R.id.btnTrack);
        mBtnPlace = view.findViewById(R.id.btnPlace);
        mBtnOfferRide = view.findViewById(R.id.btnOfferRide);
    }

    /**
     * Builds each label as the localized caption, a space and the count, e.g. the place caption
     * followed by " 0" before any load.
     */
    protected void initTextButton() {
        final String place = getResources().getString(R.string.user_profile_button_place) + " " + mCountCreatePlace;
        final String track = getResources().getString(R.string.user_profile_button_track) + " " + mCounCreateTrack;
        mBtnPlace.setText(place);
        mBtnTrack.setText(track);
    }

    @Override
    protected void initActions() {

        // Listeners are attached before the id is read, so a tap can arrive before any model
        // exists; onClick checks for that.
        mBundle = getArguments();
        initTextButton();
        mBtnTrack.setOnClickListener(this);
        mBtnPlace.setOnClickListener(this);
        mBtnOfferRide.setOnClickListener(this);

        mImgToolBarBack.setOnClickListener(this);
        mImgToolBarGraph.setOnClickListener(this);
        mImgToolBarMessage.setOnClickListener(this);


        if (mBundle != null) {
            mIdUser = mBundle.getString(USER_ID);
        }

        // For the signed-in user's own id, the stored data is shown at once from
        // onLoadCustomerFail, and the network load below still runs and replaces it. A null
        // mIdUser never matches here.
        if(Settings.getInstance().getCurrentUserId().equals(mIdUser)){
            onLoadCustomerFail();
        }

        loadUserInformation();
        // The shared toolbar is hidden for this screen; startMessageFragment shows it again before
        // opening the chat.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResumeFromBackStack() {
        mToolbar.setVisibility(View.GONE);
        mBtnPlace.setEnabled(true);
        mBtnOfferRide.setEnabled(true);

        mBtnOfferRide.setText(getResources().getString(R.string.user_profile_offer_ride));

        hideKeyBoard();
        loadUserInformation();
    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        super.onEvent(refreshLanguageEvent);
        // Button captions are rebuilt so they use strings from the new language.
        initTextButton();
        mBtnOfferRide.setText(getResources().getString(R.string.user_profile_offer_ride));
    }

    @Override
    protected void loadUserInformation() {
        // Each call replaces mUserIdTask, so onDestroyView cancels only the latest task. Both
        // callbacks feed the same update path, and an error falls back to local data.
        mUserIdTask = new CustomerIdTask(getActivity(), new BaseTask.OnCallbackHandler<CustomerLink>() {
            @Override
            public void onSuccess(CustomerLink result) {
                onLoadCustomerSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                onLoadCustomerFail();
            }
        });
        mUserIdTask.executeAsyncTask(mIdUser);
    }

    /**
     * Only when the loaded profile belongs to the signed-in user are name, surname and avatar
     * copied into the stored Customer. It is then saved and the change is announced on the event
     * bus.
     */
    protected void saveCustomer() {
        final Settings settings = Settings.getInstance();
        final String userId = settings.getCurrentUserId();
        if (userId.equals(mModel.getId())) {
            final Customer customer = settings.getCurrentUser();
            customer.setSurname(mModel.getSurname());
            customer.setName(mModel.getName());
            customer.setAvatarId(mModel.getAvatarId());

            settings.save();
            EventBus.getDefault().post(SimpleActionEvent.ON_PROFILE_UPDATE);
        }
    }


    /**
     * Maps the server status string to a localized label by comparing it with the enum names; an
     * unknown string leaves the old text. A true invisible flag overrides any of these, and null
     * or false leaves the status label as set.
     */
    protected void updStatus(){
        if (mModel.getStatus().equals(STATUS.OK.name())){
            mTxtStatus.setText(R.string.settings_status_ok);
        }
        if (mModel.getStatus().equals(STATUS.NEED_HELP.name())){
            mTxtStatus.setText(R.string.settings_status_need_help);
        }
        if (mModel.getStatus().equals(STATUS.SEARCH_HITCHER.name())){
            mTxtStatus.setText(R.string.settings_status_search_hitcher);
        }
        if (mModel.getInvisible() == null) {
            return;
        }
        if (mModel.getInvisible()){
            mTxtStatus.setText(R.string.settings_status_invisible);
        }
    }

    protected void updEnd() {
        updStatus();

        // Online window of 120 000 ms, i.e. two minutes.
        final long maxOnlineTime = 1000 * 120;
        // A null last-online time counts as 0, so resultTime becomes the whole epoch time and the
        // user shows as offline. A value 90 000 ms old gives 90 000 < 120 000, which shows the
        // online mark.
        final long lastOnline = (mModel.getLastOnline() != null) ? mModel.getLastOnline() : 0;
        final long resultTime = System.currentTimeMillis() - lastOnline;
        if (resultTime < maxOnlineTime) {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens_big, 0, 0, 0);
        }else {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens_disable_big,0,0,0);
        }

        final AsyncImageLoader loader = AsyncImageLoader.getInstance(getActivity());
        loader.loadImageUserCustomer(mImgAvatar, mModel.getAvatarId());

        mCountCreatePlace = String.valueOf(mModel.getCreatedPlacesCount());
        mCounCreateTrack = String.valueOf(mModel.getCreatedTracksCount());

        initTextButton();

    }
    /**
     * A positive rank fills the rating pattern with the rank and the score. A rank of 0 or less
     * hides the rating line.
     */
    protected void updRating(){
        final long rating = mModel.getRating().getPosition();
        if (rating > 0) {
            final long metersValue = mModel.getRating().getScore();
            final String place = getActivity().getResources().getString(R.string.user_profile_place_pattern);
            final String textPlace = String.format(place, rating, metersValue);
            mTxtRangName.setText(textPlace);
        } else {
            mTxtRangName.setVisibility(View.GONE);
        }
    }
    protected void updStart() {

        // Name and surname are joined with a space.
        final String customerName = mModel.getName() + " " + mModel.getSurname();
        mTxtName.setText(customerName);

        // The location is set only when both parts are non-null. An empty country gives ", City",
        // and the leading separator is stripped to leave "City".
        if(mModel.getCountry() != null && mModel.getCity() != null) {

            String location = mModel.getCountry() + ", " + mModel.getCity();
            if (location.startsWith(", ")) {
                location = location.replaceFirst(", ", "");
            }
            mTxtCity.setText(location);
        }

        mTxtBikeName.setText(mModel.getQuadBikeName());
    }

    /**
     * Views are filled in stages. updStart always runs. A missing rating stops before updRating
     * and updEnd, and a missing status stops before updEnd, so the online mark, avatar and counts
     * stay unchanged.
     */
    protected void onLoadCustomerSuccess(final CustomerLink result) {

        if(result == null){
            return;
        }

        mModel = result;
        // Runs before any view update, so the stored profile is refreshed even when the later
        // stages stop early.
        saveCustomer();
        updStart();

       if(mModel.getRating() == null){
           return;
       }

       updRating();

       if(mModel.getStatus() == null){
           return;
       }

       updEnd();
    }


    protected void onLoadCustomerFail() {
        final Customer mCurrentUser = Settings.getInstance().getCurrentUser();

        final CustomerLink mCustomer = new CustomerLink();

        if(mCurrentUser == null){
            return;
        }

        mCustomer.setId(mCurrentUser.getId());
        mCustomer.setName(mCurrentUser.getName());
        mCustomer.setSurname(mCurrentUser.getSurname());
        mCustomer.setCountry(mCurrentUser.getCountry());
        mCustomer.setStatus(mCurrentUser.getStatus());
        mCustomer.setCity(mCurrentUser.getCity());
        mCustomer.setQuadBikeName(mCurrentUser.getQuadBikeName());
        mCustomer.setRating(mCurrentUser.getRating());
        mCustomer.setCreatedPlacesCount(0);
        mCustomer.setCreatedTracksCount(0);
        mCustomer.setAvatarId(mCurrentUser.getAvatarId());
        // The built model goes through the normal success path, so saveCustomer and the staged
        // view updates apply to it too.
        onLoadCustomerSuccess(mCustomer);
    }

    @Override
    public void onClick(final View pView) {
        switch (pView.getId()) {
            case R.id.btnPlace:
                startPlaceFragment();
                break;
            // The track list and both chat entry points need the loaded model for the user id and
            // name, so taps before the load finishes do nothing.
            case R.id.btnTrack:
                if (mModel != null) {
                    startMyTrackListFragment();
                }
                break;
            case R.id.btnOfferRide:
            case R.id.imgMessage:
                if (mModel != null) {
                    startMessageFragment();
                }
                break;
            // Back closes this fragment through the navigation handler and needs no loaded model.
            case R.id.imgBack:
                mNavigationHandler.closeFragment(this);
                break;
        }
    }
    /**
     * Taps on the place button before a model is loaded are ignored.
     */
    protected void startPlaceFragment() {
        if (mModel != null) {
            startPlaceListCustomerFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // The pending customer load is cancelled before the view is torn down, because its
        // callbacks write into the views mapped here.
        cancelTask(mUserIdTask);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_user;
    }

    @Override
    protected int getTitleName() {
        // Returns no title resource; the toolbar is hidden on this screen.
        return 0;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
    /**
     * Names compared as strings with the status the server sends.
     */
    private enum STATUS {
        OK, NEED_HELP, SEARCH_HITCHER
    }

    protected void startMessageFragment() {
        final String userCustomerId = mModel.getId();
        final String userCustomerName = mModel.getName() + " " + mModel.getSurname();
        // The toolbar is made visible for the chat screen; onResumeFromBackStack hides it again on
        // return.
        mToolbar.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        // The chat is keyed by the shown user's id, with "name surname" as its display name.
        bundle.putString("partnerId", userCustomerId);
        bundle.putString("partnerName", userCustomerName);

        mNavigationHandler.openFragment(DialogChatFragment.class, true, bundle);

    }

    private void startPlaceListCustomerFragment() {
        Bundle bundle = new Bundle();

        // Passes the id from the arguments, not the loaded model's id.
        bundle.putString("userId", mIdUser);

        mNavigationHandler.openFragment(MyPlaceListFragment.class, true,bundle);
    }

    protected void startMyTrackListFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("userId", mModel.getId());
        bundle.putString("userName",mModel.getName());
        // Forwards the isForMyUser flag from this fragment's arguments to the track list.
        bundle.putBoolean("isForMyUser",mBundle.getBoolean("isForMyUser"));
        mNavigationHandler.openFragment(MyTracksListFragment.class, true, bundle);
    }
}
