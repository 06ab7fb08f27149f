package by.soldalio.quadmaps.services;

import android.content.Context;

import by.soldalio.quadmaps.util.LocalOnlyOkHttpDownloader;

/**
 * Tells whether the device has a connected network (the same check as LocalOnlyOkHttpDownloader).
 */
public class ServiceManager {

    /**
     * The context is held for the life of this object; passing an Activity keeps that Activity
     * alive.
     */
    private final Context mContext;

    public ServiceManager(Context context) {
        mContext = context;
    }

    public boolean isNetworkAvailable() {
        return LocalOnlyOkHttpDownloader.isNetworkConnected(mContext);
    }
}
