/*
 * Checks Google Play services availability and stores or reads a push registration id in Settings,
 * tied to the app's versionCode. getGcmId returns a stored id only if it was saved under the
 * current versionCode, which saveGcmId records together with the id. register starts a Firebase
 * instance-id request and returns its Task.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.net.exception.GCMUserRecoverableException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;

public class GCMHelper {

    private Context mContext;

    public GCMHelper(Context context) {
        mContext = context;
    }

    /**
     * SUCCESS gives true. An error the user can resolve throws GCMUserRecoverableException
     * carrying the status code, and any other status gives false.
     */
    public boolean isEnablePlayServices() throws GCMUserRecoverableException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (status== ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                throw new GCMUserRecoverableException(status);
            }
            return false;
        }
    }

    public String getGcmId() {
        // Reloads settings first so the id and version reflect the persisted values.
        Settings.getInstance().restore();
        String gcmRegId = Settings.getInstance().getGcmRegId();
        if (gcmRegId == null) {
            return null;
        }

        // A stored id is only valid for the app version it was registered with.
        if (Settings.getInstance().getAppVersion() != getAppVersion()) {
            return null;
        }

        return gcmRegId;
    }

    /**
     * Returns 0 if the package lookup fails, so both the saved version and the comparison in
     * getGcmId then use 0.
     */
    private int getAppVersion(){
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(GCMHelper.class.getSimpleName(), e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Stores the current version with the id, so getGcmId accepts the id until the versionCode
     * changes.
     */
    public void saveGcmId(String id) {
        Settings.getInstance().setGcmRegId(id);
        Settings.getInstance().setAppVersion(getAppVersion());
        Settings.getInstance().save();
    }

    public Task<InstanceIdResult> register(String projectNumber) throws IOException {

        // Returns the pending Task; the caller reads the id from its InstanceIdResult once it
        // completes.
        return FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {});
    }
}
