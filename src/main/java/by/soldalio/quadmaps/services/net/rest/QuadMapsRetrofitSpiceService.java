package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.services.net.AuthenticationService;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Spice service that registers every Retrofit interface and points them at the server URL set in
 * resources.
 */
public class QuadMapsRetrofitSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        // The superclass must be created before interfaces are added to it.
        super.onCreate();
        // AuthenticationService is registered here, not AuthenticationRestService; each interface
        // must be added before requests use it.
        addRetrofitInterface(AuthenticationService.class);
        addRetrofitInterface(ChatRestService.class);
        addRetrofitInterface(MapDataRestService.class);
        addRetrofitInterface(NewsRestService.class);
        addRetrofitInterface(PlaceRestService.class);
        addRetrofitInterface(SettingsRestService.class);
        addRetrofitInterface(UserRestService.class);
        addRetrofitInterface(TracksRestService.class);
    }

    @Override
    protected String getServerUrl() {
        return getString(R.string.settings_server_url);
    }

    // Adds a JSON Accept header to every request
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // No Content-Type is set here: each body brings its own, JSON from the converter and
        // multipart/form-data with its boundary for the multipart calls.
        final RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "application/json");
            }
        };
        return super.createRestAdapterBuilder().setRequestInterceptor(requestInterceptor);
    }


}
