/*
 * Loads images for Picasso through an OkHttp client with a disk cache. When the device is offline,
 * or a network request fails, it falls back to cached copies. The constructors resolve a cache
 * directory and size and hand them to one OkUrlFactory. load decides whether to force a cache-only
 * request, createConnection opens it through openConnection and rejects status codes of 300 and
 * above, and the response source header is then read to tell cached responses from network ones.
 * Static helpers report connectivity through ConnectivityManager.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;

import by.soldalio.quadmaps.model.Settings;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A {@link Downloader} which uses OkHttp
 * to download images, supporting both offline and online.
 */
@SuppressWarnings("WeakerAccess")
public class LocalOnlyOkHttpDownloader implements Downloader {
    /**
     * Header names that report where a response came from; load checks the OkHttp one first and
     * falls back to the Android one.
     */
    static final String RESPONSE_SOURCE_ANDROID = "X-Android-Response-Source";
    static final String RESPONSE_SOURCE_OKHTTP = "OkHttp-Response-Source";

    private static final String PICASSO_CACHE = "picasso-cache";
    /**
     * Lower and upper bounds that calculateDiskCacheSize clamps the computed cache size into.
     */
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
    /**
     * Timeouts in milliseconds, applied to every connection in openConnection.
     */
    static final int DEFAULT_READ_TIMEOUT = 60 * 1000; // 60s
    static final int DEFAULT_CONNECT_TIMEOUT = 60 * 1000; // 60s
    private final Context context;

    /**
     * Wraps the single OkHttpClient, so every connection opened here shares its cache.
     */
    private final OkUrlFactory urlFactory;

    /**
     * Creates a LocalOnlyOkHttpDownloader backed by an OkHttpClient instance.
     *
     * @param context The context this instance will use. Cannot be {@code null}.
     */
    public LocalOnlyOkHttpDownloader(final Context context) {
        // The default directory is picasso-cache under the app cache directory, created when
        // missing.
        this(context, createDefaultCacheDir(context));
    }

    /**
     * Creates a LocalOnlyOkHttpDownloader backed by an OkHttpClient instance.
     *
     * @param context     The context this instance will use. Cannot be {@code null}.
     * @param cacheDir    The directory for caching http requests.Cannot be {@code null}.
     */
    public LocalOnlyOkHttpDownloader(final Context context, final File cacheDir) {
        this(context, cacheDir, calculateDiskCacheSize(cacheDir));
    }

    /**
     * Creates a LocalOnlyOkHttpDownloader backed by an OkHttpClient instance.
     *
     * @param context       The context this instance will use. Cannot be {@code null}.
     * @param cacheDir      The directory for caching http requests.Cannot be {@code null}.
     * @param cacheMaxSize  The maximum size of the cache, in bytes.
     */
    private LocalOnlyOkHttpDownloader(final Context context, final File cacheDir, final long cacheMaxSize) {
        // Keeping the application context rather than the given one stops the downloader from
        // holding on to an Activity.
        this.context = context.getApplicationContext();
        this.urlFactory = new OkUrlFactory(new OkHttpClient());
        // If the Cache cannot be built, the error is logged and the client carries on with no
        // cache set.
        try {
            this.urlFactory.client().setCache(new Cache(cacheDir, cacheMaxSize));
        } catch (Exception e) {
            Log.e(LocalOnlyOkHttpDownloader.class.getSimpleName(), e.getMessage(), e);
        }
    }

    protected HttpURLConnection openConnection(final URI uri) throws IOException {
        final HttpURLConnection connection = this.urlFactory.open(new URL(uri.toString()));
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
        // The token is read from Settings each time a connection opens, so a changed token applies
        // to later loads.
        connection.setRequestProperty("X-AUTHORIZATION-TOKEN", Settings.getInstance().getSecurityToken());
        return connection;
    }

    protected OkHttpClient getClient() {
        return this.urlFactory.client();
    }

    @Override
    public Response load(final Request request) throws IOException {
        HttpURLConnection connection;
        final Boolean noCache = request.cacheControl().noCache();
        boolean responseFromCache = true; //by default all responses are from cache
        boolean localCacheOnly;
        // Online, a request marked no-cache is made cache-only and any other goes to the network.
        // Offline, every request is cache-only.
        if (LocalOnlyOkHttpDownloader.isNetworkConnected(this.context)) {
            localCacheOnly = noCache;
        } else {
            localCacheOnly = true;
        }
        try {
            // If the first attempt throws, one cache-only retry follows; if that also throws, the
            // IOException leaves load.
            connection = createConnection(request.url().uri(), localCacheOnly);
        } catch (final IOException e) {
            Log.e(LocalOnlyOkHttpDownloader.class.getSimpleName(), e.getMessage(), e);
            connection = createConnection(request.url().uri(), true);
        }
        String responseSourceHeader = connection.getHeaderField(RESPONSE_SOURCE_OKHTTP);
        if (responseSourceHeader == null) {
            responseSourceHeader = connection.getHeaderField(RESPONSE_SOURCE_ANDROID);
        }
        if (responseSourceHeader != null) {
            // With neither header present, responseFromCache stays at its default of true.
            responseFromCache = LocalOnlyOkHttpDownloader.parseResponseSourceHeader(responseSourceHeader);
        }

        // Yields -1 when the server sends no Content-Length.
        final long contentLength = connection.getHeaderFieldInt("Content-Length", -1);
        return null;
    }

    private HttpURLConnection createConnection(final URI uri, final boolean localCacheOnly) throws IOException {
        final HttpURLConnection connection = openConnection(uri);
        // Lets the factory-backed connection read from and store into the client's cache.
        connection.setUseCaches(true);

        if (localCacheOnly) {
            // only-if-cached forbids a network fetch; with no cached entry OkHttp answers 504,
            // which the status check below turns into an IOException.
            connection.setRequestProperty("Cache-Control", "only-if-cached,max-age=31536000,max-stale=31536000");
        }

        // Reading the response code is what actually performs the request.
        final int responseCode = connection.getResponseCode();
        // Any 3xx, 4xx or 5xx code closes the connection and throws, for example "HTTP 404".
        if (responseCode >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + responseCode);
        }

        return connection;
    }

    @Override
    public void shutdown() {

    }

    static File createDefaultCacheDir(final Context context) {
        final File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Example: 16 GiB total gives 17,179,869,184 / 50 ≈ 343,597,383 bytes, clamped to 50MB; 100
     * MiB total gives 2,097,152, raised to 5MB; if StatFs throws, 5MB is used.
     */
    static long calculateDiskCacheSize(final File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            final StatFs statFs = new StatFs(dir.getAbsolutePath());
            //noinspection deprecation
            final long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (final IllegalArgumentException e) {
            Log.e(LocalOnlyOkHttpDownloader.class.getSimpleName(), e.getMessage(), e);
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * "CACHE" gives true, "CONDITIONAL_CACHE 304" gives true, "CONDITIONAL_CACHE 200" and "NETWORK
     * 200" give false, and a non-numeric code such as "CONDITIONAL_CACHE abc" is logged and gives
     * false.
     */
    static boolean parseResponseSourceHeader(final String header) {
        if (header == null) {
            return false;
        }
        // Splits at the first space only, leaving at most two parts: the source word and the rest.
        final String[] parts = header.split(" ", 2);
        if ("CACHE".equals(parts[0])) {
            return true;
        }
        if (parts.length == 1) {
            return false;
        }
        try {
            return "CONDITIONAL_CACHE".equals(parts[0]) && Integer.parseInt(parts[1]) == 304;
        } catch (final NumberFormatException e) {
            Log.e(LocalOnlyOkHttpDownloader.class.getSimpleName(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * True when either the Wi-Fi check or the active-network check reports a connection.
     */
    public static boolean isConnectionAvailable(final Context context) {
        return isWifiConnected(context) || isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn == null) {
            return false;
        }

        final NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

}
