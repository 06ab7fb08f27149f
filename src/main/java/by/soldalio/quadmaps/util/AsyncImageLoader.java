package by.soldalio.quadmaps.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import by.soldalio.quadmaps.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Asynchronously loads images from files or the network and places them in the
 * specified object. Provides the ability to cancel a pending load.
 */

public class AsyncImageLoader {

    /**
     * Single shared loader, created lazily by getInstance. The Context given on the first call is
     * the one kept for every later call.
     */
    private static AsyncImageLoader instance;

    /**
     * Prefix that turns a plain file-system path into a URI string Picasso can load.
     */
    private static final String TAG_ADD_PATH_IMAGE = "file://";
    /**
     * Segment placed between the server base URL and an image id, so id "42" becomes base +
     * "/api/image/42".
     */
    private static final String IMAGE_URL = "/api/image/";

    private Picasso picassoInstance;
    /**
     * Memory cache handed to Picasso. Keeping it here lets clearMemoryCache empty the same cache
     * that picassoInstance reads from.
     */
    private LruCache cache;

    private Context context;

    private AsyncImageLoader(Context context) {
        this.context = context;

        cache = new LruCache(context);
        Picasso.Builder builder = new Picasso.Builder(context);

        // Forces HTTP/1.1 for every image download made through picassoInstance.
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();

        builder.downloader(new OkHttp3Downloader(client));

        builder.memoryCache(cache);

        picassoInstance = builder.build();
    }

    /**
     * Double-checked locking. The first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two loaders.
     * Later calls ignore their context argument.
     */
    public static AsyncImageLoader getInstance(Context context) {
        if (AsyncImageLoader.instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (AsyncImageLoader.instance == null) {
                    AsyncImageLoader.instance = new AsyncImageLoader(context);
                }
            }
        }

        return AsyncImageLoader.instance;
    }

    public void clearMemoryCache() {
        Log.i("Clear", "Cache");
        // Only affects requests made through picassoInstance. Loads that go through Picasso.get()
        // use that library's global instance and its own cache.
        cache.clear();
    }

    public void clearImageView(ImageView imageView) {
        hideProgress(imageView);
        // Hides the progress bar and shows a transparent color, so the previous image no longer
        // appears.
        imageView.setImageResource(android.R.color.transparent);
    }

    /**
     * Cancels the load operation picassoInstance.
     */
    public void cancelLoad(ImageView imageView) {
        // Hides the bar here so it does not stay visible for a request that is being dropped.
        hideProgress(imageView);
        picassoInstance.cancelRequest(imageView);
    }

    private void hideProgress(ImageView imageView){

        ProgressBar progressBar = getProgressBar(imageView);

        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress(ImageView imageView){

        ProgressBar progressBar = getProgressBar(imageView);

        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the bar by id inside the image's direct parent and returns null when the parent has
     * no such view, which the show and hide helpers tolerate. A view with no parent makes this
     * lookup throw.
     */
    private ProgressBar getProgressBar(ImageView imageView) {

        ViewGroup view = (ViewGroup)imageView.getParent();
        return view.findViewById(R.id.loadImageProgressBar);
    }

    /**
     * Any string naming an existing path on the device counts as a file. Everything else,
     * including http URLs, is treated as remote by loadImage.
     */
    private boolean isFile(String imageUrl) {

        File file = new File(imageUrl);

        return file.exists();
    }

    /**
     * Resolves the URI to a file path and loads it center-cropped to 512x512 through the global
     * Picasso.get() instance rather than picassoInstance. Returns false without loading when the
     * path cannot be resolved.
     */
    public boolean loadImageByUri(ImageView imageView, Uri uri) {

        String realPath = getRealPathFromURI(uri);

        if (realPath != null) {
            Picasso.get()
                    .load(TAG_ADD_PATH_IMAGE + realPath)
                    .resize(512, 512)
                    .centerCrop()
                    .into(imageView);

            return true;
        }
        return false;
    }

    /**
     * Same as the Uri overload, but the path is passed in directly, and fit() scales to the view's
     * measured size instead of a fixed 512x512.
     */
    public boolean loadImageByUri(ImageView imageView, String realPath) {

        if (realPath != null) {
            Picasso.get()
                    .load(TAG_ADD_PATH_IMAGE + realPath)
                    .fit()
                    .centerCrop()
                    .into(imageView);

            return true;
        }
        return false;
    }

    /**
     * Loads exactly as loadImageByUri(ImageView, Uri) does: a square 512x512 center crop of the
     * resolved file, or false when the URI is unresolved.
     */
    public boolean loadSquareImageByUri(ImageView imageView, Uri uri) {

        String realPath = getRealPathFromURI(uri);

        if (realPath != null) {
            Picasso.get()
                    .load(TAG_ADD_PATH_IMAGE + realPath)
                    .resize(512, 512)
                    .centerCrop()
                    .into(imageView);
            return true;
        }

        return false;
    }

    /**
     * Delivers the file's bitmap to a Target instead of a view. A null or empty path does nothing,
     * and the target is never called.
     */
    public void loadBitmapByPath(String path, int width, int height, Target target) {

        if (path != null && !path.isEmpty()) {
            String realPath = TAG_ADD_PATH_IMAGE + path;
            picassoInstance
                    .load(realPath)
                    .resize(width, height)
                    .centerCrop()
                    .into(target);
        }
    }

    /**
     * Like loadBitmapByPath, but the source is the server image URL for the id. Null or empty ids
     * are ignored.
     */
    public void loadBitmapById(String imageId, int width, int height, Target target) {
        if (imageId != null && !imageId.isEmpty()) {
            String realPath = context.getResources().getString(R.string.settings_server_url)
                    + IMAGE_URL
                    + imageId;

            picassoInstance
                    .load(realPath)
                    .resize(width, height)
                    .centerCrop()
                    .into(target);
        }
    }

    /**
     * Loads the server image for the id as a circular 512x512 picture, showing the rounded default
     * avatar until it arrives. A null id loads the default_user drawable through the same circle
     * transform. Returns true in both cases.
     */
    public boolean loadCircleImageByUrl(ImageView imageView, String imageId) {

        showProgress(imageView);

        if (imageId != null) {
            String url = context.getResources().getString(R.string.settings_server_url)
                    + IMAGE_URL
                    + imageId;

            picassoInstance
                    .load(url)
                    .placeholder(R.drawable.default_user_rounded)
                    .resize(512,512)
                    .transform(new CircleTransform())
                    .centerCrop()
                    .into(imageView);

            // into only queues the request, so the bar is hidden here before the image has
            // arrived.
            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.default_user)
                    .resize(512,512)
                    .transform(new CircleTransform())
                    .centerCrop()
                    .into(imageView);

            hideProgress(imageView);
        }

        return true;
    }

    /**
     * Square counterpart of loadCircleImageByUrl, with no placeholder and no transform. A null id
     * falls back to default_user. Always returns true.
     */
    public boolean loadSquareImageByUrl(ImageView imageView, String imageId) {

        showProgress(imageView);

        if (imageId != null) {
            String url = context.getResources().getString(R.string.settings_server_url)
                    + IMAGE_URL
                    + imageId;

            picassoInstance
                    .load(url)
                    .resize(512,512)
                    .centerCrop()
                    .into(imageView);

            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.default_user)
                    .resize(512,512)
                    .centerCrop()
                    .into(imageView);

            hideProgress(imageView);
        }

        return true;
    }

    /**
     * An existing local path is loaded straight from disk. Any other non-empty value is treated as
     * a server image id under "/api/image/". A null or empty value shows ic_placeholder_tracks.
     * Always returns true.
     */
    public boolean loadImagePlaceCustomer(ImageView imageView, String imageId) {

        showProgress(imageView);

        if (imageId != null && !imageId.isEmpty()) {

            File file = new File(imageId);

            if (file.exists()) {
                picassoInstance
                        .load(file)
                        .centerCrop()
                        .resize(512,512)
                        .into(imageView);
            } else {
                String url = context.getResources().getString(R.string.settings_server_url)
                        + IMAGE_URL
                        + imageId;

                picassoInstance
                        .load(url)
                        .centerCrop()
                        .resize(512,512)
                        .into(imageView);
            }

            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.ic_placeholder_tracks)
                    .centerCrop()
                    .resize(512,512)
                    .into(imageView);

            hideProgress(imageView);
        }

        return true;
    }

    /**
     * Unlike loadImagePlaceCustomer, a value that is not a file is appended to the server base URL
     * with no "/api/image/" segment, so it must already be a server-relative path. The tracks
     * placeholder shows while either load runs. Always returns true.
     */
    public boolean loadImageTracksCustomer(ImageView imageView, String imagePath) {

        showProgress(imageView);

        if (imagePath != null && !imagePath.isEmpty()) {
            File file = new File(imagePath);

            if (file.exists()) {
                picassoInstance
                        .load(file)
                        .placeholder(R.drawable.ic_placeholder_tracks)
                        .centerCrop()
                        .resize(512, 512)
                        .into(imageView);
            } else {
                String url = context.getResources().getString(R.string.settings_server_url)
                        + imagePath;

                picassoInstance
                        .load(url)
                        .placeholder(R.drawable.ic_placeholder_tracks)
                        .centerCrop()
                        .resize(512, 512)
                        .into(imageView);
            }

            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.ic_placeholder_tracks)
                    .centerCrop()
                    .resize(512, 512)
                    .into(imageView);

            hideProgress(imageView);
        }
        return true;
    }


    /**
     * Loads the server image for the id, or default_user when the id is null. An empty string is
     * not treated as missing and yields a URL ending in "/api/image/". Returns true either way.
     */
    public boolean loadImageUserCustomer(ImageView imageView, String imageId) {

        showProgress(imageView);
        if (imageId != null) {
            String realPath = context.getResources().getString(R.string.settings_server_url)
                    + IMAGE_URL
                    + imageId;
            picassoInstance
                    .load(realPath)
                    .centerCrop()
                    .resize(512,512)
                    .into(imageView);

            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.default_user)
                    .centerCrop()
                    .resize(512,512)
                    .into(imageView);

            hideProgress(imageView);
        }

        hideProgress(imageView);

        return true;
    }

    /**
     * Loads the given URL exactly as passed, with no server prefix. A null URL shows default_user.
     * Always returns true.
     */
    public boolean loadImagePlacePhoto(ImageView imageView, String url) {

        showProgress(imageView);
        if (url != null) {
            picassoInstance
                    .load(url)
                    .centerCrop()
                    .resize(512,512)
                    .into(imageView);

            hideProgress(imageView);

            return true;
        } else {
            picassoInstance
                    .load(R.drawable.default_user)
                    .centerCrop()
                    .resize(512,512)
                    .into(imageView);

            hideProgress(imageView);
        }

        hideProgress(imageView);

        return true;
    }

    /**
     * Uses a default size of 512x512, which loadImage turns into a resize plus center crop.
     */
    public void loadImage(ImageView imageView, String imageUrl){
        loadImage(imageView, imageUrl, 512, 512);
    }

    /**
     * Loads an image from a file path or URL into the view,
     * cropping to the given size when both dimensions are non-zero.
     */
    public void loadImage(ImageView imageView, String imageUrl, int width, int height) {

        // Null or empty input clears the view instead of loading, so the view does not keep
        // showing an earlier image.
        if(imageUrl == null || imageUrl.isEmpty()){
            clearImageView(imageView);
        } else {

            showProgress(imageView);

            // The callback captures the bar found now and hides it when Picasso reports success or
            // failure.
            LoadCallback callback = new LoadCallback(getProgressBar(imageView));

            if (isFile(imageUrl)) {
                // Crops only when both sides are non-zero. 512x512 resizes and crops, 512x0 only
                // resizes, and 0x0 loads at the original size.
                loadImageByPath(imageView, imageUrl, width, height, width != 0 && height != 0, callback);
            } else {
                loadImageByUrl(imageView, imageUrl, width, height, width != 0 && height != 0, callback);
            }
        }
    }

    private void loadImageByPath(final ImageView imageView,
                                 String imageUrl,
                                 int w, int h,
                                 boolean flagResizeCrop,
                                 LoadCallback callback){

        // resize(w, h) is applied whenever one side is non-zero, even when the flag is false; 0x0
        // loads the image unresized.
        RequestCreator requestCreator =
                picassoInstance
                        .load(new File(imageUrl))
                        .placeholder(android.R.color.transparent)
                        .error(android.R.color.transparent);
        if (w != 0 || h != 0) requestCreator = requestCreator.resize(w, h);

        if(flagResizeCrop){
            requestCreator = requestCreator.centerCrop().resize(w, h);
        }

        requestCreator.into(imageView, callback);
    }

    /**
     * Builds the request the same way as loadImageByPath, but the string goes to Picasso as a URL
     * or URI instead of being wrapped in a File.
     */
    private void loadImageByUrl(final ImageView imageView,
                                String imageUrl,
                                int w, int h,
                                boolean flagResizeCrop,
                                LoadCallback callback){

        RequestCreator requestCreator =
                picassoInstance
                        .load(imageUrl)
                        .placeholder(android.R.color.transparent)
                        .error(android.R.color.transparent);
        if (w != 0 || h != 0) requestCreator = requestCreator.resize(w, h);

        if(flagResizeCrop){
            requestCreator = requestCreator
                    .resize(w, h)
                    .centerCrop()
                    .resize(w, h);
        }

        requestCreator.into(imageView, callback);
    }

    /**
     * Retrieves a real path
     * of the file by its URI.
     */
    private String getRealPathFromURI(Uri contentUri) {

        String result = null;
        // A null projection asks for every column, so DATA is available whenever the provider
        // exposes it.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        // With no cursor from the resolver, the URI's own path component is used as is, which
        // suits file: URIs.
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            // No row or no data column leaves the result null, so the URI counts as unresolved.
            boolean hasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (hasRow && idx != -1) result = cursor.getString(idx);
            // Closed on every path where a cursor exists, so none is left open.
            cursor.close();
        }

        return result;
    }

    /**
     * Picasso callback holding one ProgressBar reference, which may be null, and hiding it whether
     * the load succeeds or fails.
     */
    private class LoadCallback implements Callback {

        private ProgressBar progressBar;
        
        public LoadCallback(ProgressBar progressBar){
            this.progressBar = progressBar;
        }

        @Override
        public void onSuccess() {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Exception e) {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


}
