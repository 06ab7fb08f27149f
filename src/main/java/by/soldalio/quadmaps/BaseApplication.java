package by.soldalio.quadmaps;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import by.soldalio.quadmaps.autofill_otp.helper.AppSignatureHelper;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.NetworkChangeReceiver;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;

public class BaseApplication extends BaseBillingApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // DAO factory and settings are initialised before restore() and before the GPS logger
        // starts, because startTask reads the current user id from Settings and fetches a DB
        // service from the factory.
        DaoServiceFactory.getInstance().init(this);
        Settings.getInstance().init(getApplicationContext());

        Settings.getInstance().restore();
        configureLogger();

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        appSignatureHelper.getAppSignatures();

        LocationGPSLogger locationGPSLogger = new LocationGPSLogger(this);
        locationGPSLogger.startTask();
        // Connectivity changes reach only receivers registered at run time (API 24+).
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void configureLogger() {
    }
}
