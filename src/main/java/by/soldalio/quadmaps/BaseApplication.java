package by.soldalio.quadmaps;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import by.soldalio.quadmaps.autofill_otp.helper.AppSignatureHelper;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.NetworkChangeReceiver;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;

public class BaseApplication extends BaseBillingApplication {

    private LocationGPSLogger mLocationGPSLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        // DAO factory and settings are initialised before restore() and before the GPS logger
        // starts, because startTask fetches a DB service from the factory.
        DaoServiceFactory.getInstance().init(this);
        Settings.getInstance().init(getApplicationContext());

        Settings.getInstance().restore();
        configureLogger();

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        appSignatureHelper.getAppSignatures();

        mLocationGPSLogger = new LocationGPSLogger(this);
        mLocationGPSLogger.startTask();
        // Connectivity changes reach only receivers registered at run time (API 24+).
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public LocationGPSLogger getLocationGPSLogger() {
        return mLocationGPSLogger;
    }

    private void configureLogger() {
    }
}
