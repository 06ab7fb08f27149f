/*
 * Base for the app's REST clients. The constructor builds one Retrofit RestAdapter per instance,
 * with 60-second OkHttp connect and read timeouts and the server URL from resources, then creates
 * the subclass's API interface from the class that getRestAPIClass returns. The adapter's error
 * handler is the instance itself, so every failed call passes through handleError. It turns
 * unknown hosts into NetworkException, 400 error bodies into the subclass's ServerException, and
 * 401 replies into an auth-failure event. convertToObject parses response bodies with Gson for all
 * subclasses.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;
import android.util.Log;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.services.net.exception.NetworkException;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

@Deprecated
public abstract class QueryService<T> implements ErrorHandler {

    protected Context mContext;
    protected T mRestService;
    protected RestAdapter mRestAdapter;
    /**
     * Filled through the linkErrorDescription hook during construction; the base class adds
     * nothing.
     */
    protected Map<String, String> mServerErrors;

    public QueryService(Context context) {
        mContext = context;
        mServerErrors = new HashMap<>();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(mContext.getString(R.string.settings_server_url))
                // BASIC logs only the method, URL and status: headers carry the security token and
                // bodies carry passwords.
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setErrorHandler(this)
                .setClient(new OkClient(okHttpClient))
                .build();
        // Must come after the adapter is built. getRestAPIClass runs inside the superclass
        // constructor, so overrides must not depend on subclass fields.
        mRestService = createRestAPIService(getRestAPIClass());
        linkErrorDescription(mServerErrors);
    }


    protected T createRestAPIService(Class<T> restServiceClass) {
        return mRestAdapter.create(restServiceClass);
    }

    protected void linkErrorDescription(Map<String, String> serverErrors) {

    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable result = cause;
        // Checked before the response, since a failed host lookup has no response either.
        if (cause.getCause() != null && cause.getCause() instanceof UnknownHostException) {
            return new NetworkException(mContext);
        }
        // Network failures such as timeouts carry no response
        if (cause.getResponse() == null) {
            return result;
        }
        if (cause.getResponse().getStatus() == 400) {
            try {
                // The 400 body is read as an array and only its first entry is used. If parsing
                // fails, the original RetrofitError is returned.
                ServerErrorInformation serverError = convertToObject(cause.getResponse().getBody(), ServerErrorInformation[].class)[0];
                result = handleServerError(serverError);
            } catch (Exception ex) {
                Log.e(QueryService.class.getSimpleName(), ex.getMessage(), ex);
            }
        } else if (cause.getResponse().getStatus() == 401) {
            // The original error is still returned after the event is posted.
            EventBus.getDefault().post(SimpleActionEvent.ON_AUTH_FAIL);
        }
        return result;
    }

    protected abstract Class<T> getRestAPIClass();

    protected abstract ServerException handleServerError(ServerErrorInformation serverError);


    public <T> T convertToObject(TypedInput response, Class<T> clazz) throws ConversionException {
        try {
            InputStream is = response.in();
            InputStreamReader in = new InputStreamReader(is);
            T result = new Gson().fromJson(in, clazz);
            // The stream is closed only after Gson has consumed it.
            is.close();
            return result;
        } catch (Exception ex) {
            Log.e(GcmBroadcastReceiver.class.getSimpleName(), ex.getMessage(), ex);
            throw new ConversionException(ex);
        }
    }
}
