/*
 * Base class for RoboSpice Retrofit requests. loadDataFromNetwork, which the framework calls to
 * run a request, passes straight to doLoadDataFromNetwork, and each subclass implements that with
 * its own service call.
 */
package by.soldalio.quadmaps.services.net.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class BaseRequest<T, R> extends RetrofitSpiceRequest<T, R> {

    public BaseRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass) {
        super(clazz, retrofitedInterfaceClass);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        return doLoadDataFromNetwork();
    }

    public abstract T doLoadDataFromNetwork() throws Exception;

}
