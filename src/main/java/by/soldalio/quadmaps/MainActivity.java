/*
 * Acts as the signed-in main screen. On start it restores settings and exits if no user is stored.
 * Otherwise it either opens the fragment chain named by a push notification's extras, or asks for
 * storage and location permissions before showing the map. While resumed it listens to the shared
 * LocationSourceProvider, subscribes the application's GPS logger, and hands each fix to a new
 * SendCurrentLocationTask after cancelling the previous one. onEventMainThread reacts to
 * auth-failure and no-network SimpleActionEvent values.
 */
package by.soldalio.quadmaps;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.DialogChatFragment;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.NewsFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.trackrequests.TrackRequestsFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.gps.LocationSourceProvider;
import by.soldalio.quadmaps.tasks.SendCurrentLocationTask;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentNavigatorActivity implements LocationSourceProvider.SimpleLocationListener {

    /**
     * Intent extra keys for push launches. The TAG_START_PUSH_FRAGMENT value must be the exact
     * name of a TypeNotification constant.
     */
    public static final String TAG_START_PUSH_FRAGMENT = "startPushFragment";
    public static final String TAG_PUSH_OBJECT = "pushObject";
    public static final String TAG_PUSH_OBJECT_ID = "pushObjectId";
    public static final String TAG_PUSH_OBJECT_NAME = "pushObjectName";

    /**
     * Constant names are parsed with valueOf from an intent extra, so renaming a constant breaks
     * launches that still carry the old name.
     */
    public enum TypeNotification {
        MESSAGE_NEW, PLACE_VISITED, NEWS_NEW, TRACK_REQUEST_ACCESS, TRACK_ACCESS_APPROVAL
    }


    private SendCurrentLocationTask mSendCurrentLocationTask;

    @Override
    protected void openDefaultFragment() {
        Settings settings = Settings.getInstance();
        settings.restore();

        // Without a stored user, exit() runs and no fragment is opened.
        if (settings.getCurrentUser() == null) {
            exit();
            return;
        }

        Intent intent = getIntent();

        if (intent.getExtras() != null && intent.getStringExtra(TAG_START_PUSH_FRAGMENT) != null) {

            // valueOf throws IllegalArgumentException for any string that names no constant, for
            // example "MESSAGE".
            TypeNotification typeNotification = TypeNotification.valueOf(intent.getStringExtra(TAG_START_PUSH_FRAGMENT));
            String name = intent.getStringExtra(TAG_PUSH_OBJECT_NAME);
            String objectId = intent.getStringExtra(TAG_PUSH_OBJECT_ID);
            // The cast runs for every push type but only TRACK_ACCESS_APPROVAL uses the object; a
            // missing extra yields null.
            Tracks object = (Tracks) intent.getSerializableExtra(TAG_PUSH_OBJECT);

            // Push launches skip the permission request made in the else branch; onResume still
            // checks permissions on each resume.
            switch (typeNotification) {

                case MESSAGE_NEW:
                    startDialog(name, objectId);
                    break;

                case PLACE_VISITED:
                    startPlaceVisit(objectId);
                    break;

                case NEWS_NEW:
                    startNews(objectId);
                    break;

                case TRACK_REQUEST_ACCESS:
                    startTrackRequest(objectId);
                    break;

                case TRACK_ACCESS_APPROVAL:
                    startTrackDetail(object);
                    break;

            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions = checkPermission(permissions);
                // The map-opening request code here and the plain one in onResume let the base
                // class tell which flow resumes; with all granted the map opens directly.
                if (permissions.size() > 0) {
                    requestPermissions(permissions, PERMISSION_ALL_OPEN_MAP_REQUEST_CODE);
                } else {
                    openFragmentPermission();
                }
            } else
                openFragmentPermission();
        }
    }

    @Override
    protected void openFragmentPermission() {
        openRootFragment(MainMapFragment.class, new Bundle());
    }


    private void startDialog(String name, String objectId) {
        Bundle bundle = new Bundle();
        bundle.putString("partnerId", objectId);
        bundle.putString("partnerName", name);
        List<Class<? extends BaseFragment>> listFragments = new ArrayList<>();
        listFragments.add(MainMapFragment.class);
        listFragments.add(DialogChatFragment.class);
        // Each push handler builds a two-entry chain, MainMapFragment first and the target
        // fragment second, and shares one bundle between them.
        openFragmentsChain(listFragments, true, bundle);
    }

    private void startPlaceVisit(String placeId) {
        Bundle bundle = new Bundle();
        bundle.putString("placeId", placeId);
        // MyPlaceFragment is opened on its own here, then again as the second entry of the chain
        // below, with the same bundle.
        openFragment(MyPlaceFragment.class, false, bundle);

        List<Class<? extends BaseFragment>> listFragments = new ArrayList<>();
        listFragments.add(MainMapFragment.class);
        listFragments.add(MyPlaceFragment.class);
        openFragmentsChain(listFragments, true, bundle);
    }

    /**
     * The news id goes to NewsFragment under the bundle key "placeId".
     */
    private void startNews(String newsId) {
        Bundle bundle = new Bundle();
        bundle.putString("placeId", newsId);

        List<Class<? extends BaseFragment>> listFragments = new ArrayList<>();
        listFragments.add(MainMapFragment.class);
        listFragments.add(NewsFragment.class);
        openFragmentsChain(listFragments, true, bundle);
    }

    private void startTrackRequest(String trackId) {
        Bundle bundle = new Bundle();
        // Here the key "track" holds a String id, while startTrackDetail stores a serialized
        // Tracks object under the same key.
        bundle.putString("track", trackId);

        List<Class<? extends BaseFragment>> listFragments = new ArrayList<>();
        listFragments.add(MainMapFragment.class);
        listFragments.add(TrackRequestsFragment.class);
        openFragmentsChain(listFragments, true, bundle);
    }

    private void startTrackDetail(Tracks track) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("track", track);

        List<Class<? extends BaseFragment>> listFragments = new ArrayList<>();
        listFragments.add(MainMapFragment.class);
        listFragments.add(TrackDetailFragment.class);
        openFragmentsChain(listFragments, true, bundle);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The same permission set is checked on every resume; location only starts once all are
        // granted, otherwise they are requested with PERMISSION_ALL_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions = checkPermission(permissions);
            if (permissions.size() > 0)
                requestPermissions(permissions, PERMISSION_ALL_REQUEST_CODE);
            else startLocationUpdates();
        } else startLocationUpdates();

    }

    @Override
    protected void startLocationUpdates() {
        // Order matters: the provider listener starts, then the GPS logger subscribes again, then
        // the provider's last known location is sent at once rather than waiting for a new fix.
        startFindLocation();
        ((BaseApplication) getApplication()).getLocationGPSLogger().subscribeToLocationUpdates();
        onLocationChanged(LocationSourceProvider.getInstance(getApplicationContext()).getLastLocation());
    }

    @Override
    public void onPause() {
        stopFindLocation();
        super.onPause();
    }


    protected void startFindLocation() {
        LocationSourceProvider sourceProvider = LocationSourceProvider.getInstance(getApplicationContext());
        sourceProvider.addLocationListener(this);
        // The listener is added before the status check, so a provider that is already running
        // still reports to this activity without being restarted.
        if (sourceProvider.getStatus() == LocationSourceProvider.Status.RUNNING) {
            return;
        }
        sourceProvider.startFindLocations(sourceProvider.getDefaultProviders());
    }

    protected void stopFindLocation() {
        LocationSourceProvider sourceProvider = LocationSourceProvider.getInstance(getApplicationContext());
        // The provider is stopped before this activity's listener is removed.
        sourceProvider.stopFindLocations();
        sourceProvider.removeLocationListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix cancels the previous task with cancel(true), so only the latest fix's task is
        // left uncancelled.
        cancelSendLocationTask();
        mSendCurrentLocationTask = new SendCurrentLocationTask(this, null);
        mSendCurrentLocationTask.executeAsyncTask(location);
    }


    // communication

    public void onEventMainThread(SimpleActionEvent simpleActionEvent) {
        // Any other SimpleActionEvent value is ignored.
        switch (simpleActionEvent) {
            case ON_AUTH_FAIL: {
                exit();
                break;
            }
            case NOT_NETWORK:
                Toast.makeText(this, getResources().getString(R.string.error_net), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any send still pending when the activity is destroyed.
        cancelSendLocationTask();
        super.onDestroy();
    }

    private void cancelSendLocationTask() {
        if (mSendCurrentLocationTask != null) {
            mSendCurrentLocationTask.cancel(true);
        }
    }
}
