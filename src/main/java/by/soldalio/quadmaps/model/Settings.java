/*
 * Holds the app's persisted preferences in memory behind a single lazily created instance and
 * stores them in a private SharedPreferences file. init must supply a Context before restore,
 * which reads every value and decodes the user, tracks and selected-user lists from Gson JSON, or
 * save, which writes them all back and commits synchronously. Setters change only the in-memory
 * copy; nothing is persisted until save runs, which clear and resetTrackFilter call themselves.
 * The preferred language lives under its own key and is copied into the current Customer on both
 * restore and save.
 */
package by.soldalio.quadmaps.model;

import android.content.Context;
import android.content.SharedPreferences;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

public class Settings {

    /**
     * Key names shared by restore and save; changing a string orphans any value already stored
     * under the old key.
     */
    public static class Param {
        private Param() {
        }

        /**
         * Derived from the fully qualified class name, so renaming or moving Settings makes
         * previously saved preferences unreachable.
         */
        public static final String PREF_NAME = Settings.class.getName() + "_preference";

        public static final String PARAMETER_REMEMBER_ME = "rememberMe";
        public static final String PARAMETER_GCM_REG_ID = "gcmRegId";
        public static final String PARAMETER_APP_VERSION = "appVersion";
        public static final String PARAMETER_CUSTOMER = "customer";
        public static final String PARAMETER_PUSH_MESSAGE = "pushMessage";
        public static final String PARAMETER_PUSH_TRACK_REQUEST = "pushTrackRequest";

        public static final String PARAMETER_HELP = "helpChat";
        public static final String PARAMETER_PUSH_PLACE_VISIT = "pushPlaceVisit";
        public static final String PARAMETER_PUSH_NEWS = "pushNews";
        public static final String PARAMETER_TIME_SHOW_BANNER = "timeShowBanner";
        public static final String PARAMETER_LANGUAGE = "preferredLanguage";
        public static final String PARAMETER_LANGUAGE_UPDATE = "preferredLanguageUpdate";
        public static final String PARAMETER_LAST_PLACE_AVATAR = "lastPlaceAvatar";
        public static final String PARAMETER_LAST_LATITUDE = "lastLatitude";
        public static final String PARAMETER_LAST_LONGITUDE = "lastLongitude";
        public static final String PARAMETER_FOLLOW_TRACK = "followUnfollowTrack";
        public static final String PARAMETER_TRACK = "trackDetail";
        public static final String PARAMETER_IS_SUBSCRIBED = "isSubscribed";
        public static final String PARAMETER_TRACK_QUERY = "trackQuery";
        public static final String PARAMETER_TRACK_TYPE = "trackType";
        public static final String PARAMETER_TRACK_COMPLEXITY = "trackComplexity";
        public static final String PARAMETER_TRACK_RATING = "trackRating";
        public static final String PARAMETER_TRACK_FILE = "trackFile";
        public static final String PARAMETER_TRACK_ID = "trackID";
        public static final String PARAMETER_TILE_SOURCE = "tileSource";
        public static final String PARAMETER_TRACK_SELECTED_USERS = "trackSelectedUsers";
        public static final String PARAMETER_TRACK_SELECTED_USERS_OBJ = "trackSelectedUsersObj";

    }

    /**
     * Created lazily by getInstance; the second null check inside the synchronized block keeps two
     * threads that both saw null from creating two instances.
     */
    private static Settings instance;
    /**
     * Null until init runs; save then does nothing, while restore needs it to be set.
     */
    private Context context;

    private long timeShowBanner;
    /**
     * May be null; restore and save both copy it into mCurrentUser, so the customer's language
     * follows this field.
     */
    private String preferredLanguage;
    private String preferredLanguageUpdate;

    /**
     * Null when nobody is signed in; the token, login, id and language getters all branch on that.
     */
    private Customer mCurrentUser;

    private Tracks tracks;

    private boolean rememberMe;
    private String gcmRegId;
    private String trackFile;
    private String trackID;
    private int appVersion;
    /**
     * Boxed, yet save unboxes it through putBoolean, so it must not be null when save runs.
     */
    private Boolean isSubscribed;

    private boolean pushMessage;
    private boolean pushTrackRequest;
    private boolean pushPlaceVisit;
    private boolean pushNews;

    private boolean helpChat;

    /**
     * A counter persisted as an int and advanced by the no-argument setLastPlaceAvatar.
     */
    private int lastPlaceAvatar;
    private double lastLatitude;
    private double lastLongitude;
    /**
     * Boxed like isSubscribed; save unboxes it as well, so it must not be null when save runs.
     */
    private Boolean followTrack;
    private String trackComplexity;
    private String trackType;
    private String trackQuery;
    private String trackRating;
    /**
     * Null until set or restored from saved JSON; while null, save removes its key.
     */
    private List<String> customerLinkList;

    private List<CustomerLink> customerLinkArray;

    private String tileSource;

    private Settings() {
    }

    public static Settings getInstance() {
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null)
                    instance = new Settings();
            }
        }
        return instance;
    }

    /**
     * The Context is kept for the singleton's lifetime and used by every later restore and save
     * call.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void restore() {
        // Keys absent from the file fall back to the defaults given here: push flags default to
        // true, other flags to false, and most strings to empty.
        SharedPreferences preferences = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
        rememberMe = preferences.getBoolean(Param.PARAMETER_REMEMBER_ME, false);
        gcmRegId = preferences.getString(Param.PARAMETER_GCM_REG_ID, "");
        appVersion = preferences.getInt(Param.PARAMETER_APP_VERSION, 0);
        helpChat = preferences.getBoolean(Param.PARAMETER_HELP, false);
        pushMessage = preferences.getBoolean(Param.PARAMETER_PUSH_MESSAGE, true);
        pushPlaceVisit = preferences.getBoolean(Param.PARAMETER_PUSH_PLACE_VISIT, true);
        pushNews = preferences.getBoolean(Param.PARAMETER_PUSH_NEWS, true);
        pushTrackRequest = preferences.getBoolean(Param.PARAMETER_PUSH_TRACK_REQUEST, true);
        lastPlaceAvatar = preferences.getInt(Param.PARAMETER_LAST_PLACE_AVATAR, 0);

        preferredLanguage = preferences.getString(Param.PARAMETER_LANGUAGE, null);
        preferredLanguageUpdate = preferences.getString(Param.PARAMETER_LANGUAGE_UPDATE, null);
        // SharedPreferences has no double type, so coordinates are stored as their raw IEEE 754
        // bits; the default 0L decodes to 0.0, and any stored double, such as 53.9, round-trips
        // exactly.
        lastLatitude = Double.longBitsToDouble(preferences.getLong(Param.PARAMETER_LAST_LATITUDE, 0));
        lastLongitude = Double.longBitsToDouble(preferences.getLong(Param.PARAMETER_LAST_LONGITUDE, 0));
        timeShowBanner = preferences.getLong(Param.PARAMETER_TIME_SHOW_BANNER, 0);
        followTrack = preferences.getBoolean(Param.PARAMETER_FOLLOW_TRACK, false);
        trackFile = preferences.getString(Param.PARAMETER_TRACK_FILE, "");
        trackID = preferences.getString(Param.PARAMETER_TRACK_ID, "");
        isSubscribed = preferences.getBoolean(Param.PARAMETER_IS_SUBSCRIBED, false);
        trackComplexity = preferences.getString(Param.PARAMETER_TRACK_COMPLEXITY, "");
        trackType = preferences.getString(Param.PARAMETER_TRACK_TYPE, "");
        trackQuery = preferences.getString(Param.PARAMETER_TRACK_QUERY, "");
        trackRating = preferences.getString(Param.PARAMETER_TRACK_RATING, "");
        tileSource = preferences.getString(Param.PARAMETER_TILE_SOURCE, "MapBox");
        String customerLinkListStr = preferences.getString(Param.PARAMETER_TRACK_SELECTED_USERS, null);
        // When the key is absent, the field keeps whatever it already held in memory instead of
        // being reset; the same holds for the other JSON-backed fields below.
        if (customerLinkListStr != null) {
            // The anonymous TypeToken subclass preserves the generic element type that erasure
            // would otherwise drop, so Gson knows to build a list of strings.
            customerLinkList = new Gson().fromJson(customerLinkListStr, new TypeToken<List<String>>() {
            }.getType());
        }

        String customerLinkArrayStr = preferences.getString(Param.PARAMETER_TRACK_SELECTED_USERS_OBJ, null);
        if (customerLinkArrayStr != null) {
            customerLinkArray = new Gson().fromJson(customerLinkArrayStr, new TypeToken<List<CustomerLink>>() {
            }.getType());
        }

        String trackStr = preferences.getString(Param.PARAMETER_TRACK, null);
        if (trackStr != null) {
            tracks = new Gson().fromJson(trackStr, Tracks.class);
        }
        String customerStr = preferences.getString(Param.PARAMETER_CUSTOMER, null);
        if (customerStr != null) {
            mCurrentUser = new Gson().fromJson(customerStr, Customer.class);
        }
        // With no saved customer there is nothing to copy the language into.
        if (mCurrentUser == null) {
            return;
        }
        // The separately stored preferredLanguage overrides whatever language the customer JSON
        // contained.
        mCurrentUser.setPreferredLanguage(preferredLanguage);
    }

    public void save() {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (mCurrentUser != null) {
            Gson gson = new Gson();
            // Syncs the language into the customer before serializing, so both stored copies
            // agree.
            mCurrentUser.setPreferredLanguage(preferredLanguage);
            editor.putString(Param.PARAMETER_CUSTOMER, gson.toJson(mCurrentUser));
        } else {
            // Passing null to putString removes the key, so after sign-out restore finds no
            // customer and leaves mCurrentUser unchanged.
            editor.putString(Param.PARAMETER_CUSTOMER, null);
        }

        if (tracks != null) {
            editor.putString(Param.PARAMETER_TRACK, new Gson().toJson(tracks));
        } else {
            editor.putString(Param.PARAMETER_TRACK, null);
        }

        if (customerLinkList != null) {
            editor.putString(Param.PARAMETER_TRACK_SELECTED_USERS, new Gson().toJson(customerLinkList));
        } else {
            editor.putString(Param.PARAMETER_TRACK_SELECTED_USERS, null);
        }

        if (customerLinkArray != null) {
            editor.putString(Param.PARAMETER_TRACK_SELECTED_USERS_OBJ, new Gson().toJson(customerLinkArray));
        } else {
            editor.putString(Param.PARAMETER_TRACK_SELECTED_USERS_OBJ, null);
        }

        editor.putBoolean(Param.PARAMETER_HELP, helpChat);
        editor.putBoolean(Param.PARAMETER_REMEMBER_ME, rememberMe);
        editor.putString(Param.PARAMETER_GCM_REG_ID, gcmRegId);
        editor.putInt(Param.PARAMETER_APP_VERSION, appVersion);
        editor.putInt(Param.PARAMETER_LAST_PLACE_AVATAR, lastPlaceAvatar);
        editor.putString(Param.PARAMETER_LANGUAGE, preferredLanguage);
        editor.putString(Param.PARAMETER_LANGUAGE_UPDATE, preferredLanguageUpdate);
        editor.putLong(Param.PARAMETER_TIME_SHOW_BANNER, timeShowBanner);
        editor.putLong(Param.PARAMETER_LAST_LATITUDE, Double.doubleToLongBits(lastLatitude));
        editor.putLong(Param.PARAMETER_LAST_LONGITUDE, Double.doubleToLongBits(lastLongitude));
        editor.putBoolean(Param.PARAMETER_FOLLOW_TRACK, followTrack);
        editor.putString(Param.PARAMETER_TRACK_FILE, trackFile);
        editor.putString(Param.PARAMETER_TRACK_ID, trackID);
        editor.putBoolean(Param.PARAMETER_IS_SUBSCRIBED, isSubscribed);
        editor.putString(Param.PARAMETER_TRACK_COMPLEXITY, trackComplexity);
        editor.putString(Param.PARAMETER_TRACK_TYPE, trackType);
        editor.putString(Param.PARAMETER_TRACK_QUERY, trackQuery);
        editor.putString(Param.PARAMETER_TRACK_RATING, trackRating);
        editor.putString(Param.PARAMETER_TILE_SOURCE, tileSource);


        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not checked here.
        editor.commit();
    }

    /**
     * Resets only sign-in related values; language, push flags, filters, coordinates and the rest
     * survive and are saved unchanged.
     */
    public void clear() {
        setRememberMe(false);
        setHelpChat(false);
        setCurrentUser(null);
        setFollowTrack(false);
        setTrackFile("");
        save();
    }

    /**
     * Complexity and type become empty while query and rating become null; save then removes the
     * null keys, so the next restore reads them back as empty strings as well.
     */
    public void resetTrackFilter() {
        setTrackComplexity("");
        setTrackType("");
        setTrackQuery(null);
        setTrackRating(null);
        save();
    }

    public String getSecurityToken() {
        if (mCurrentUser == null) {
            return null;
        }
        return mCurrentUser.getSecurityToken();
    }

    public String getLogin() {
        if (mCurrentUser == null) {
            return null;
        }
        return mCurrentUser.getLogin();
    }

    public String getCurrentUserId() {
        if (mCurrentUser == null) {
            return null;
        }
        return mCurrentUser.getId();
    }

    /**
     * Without a user, the raw device language is returned. If the user's preference is null or the
     * literal def, the device language is passed through UpdateLanguageUtil.getLangCorrect first;
     * any other preference, such as de, is returned as stored.
     */
    public String getLanguage() {
        if (mCurrentUser == null) {
            return Locale.getDefault().getLanguage();
        }
        String language = mCurrentUser.getPreferredLanguage();
        if (language == null || language.equals("def")) {
            language = Locale.getDefault().getLanguage();
            language = UpdateLanguageUtil.getLangCorrect(language);
        }
        return language;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    /**
     * Updates only this field; getLanguage reads the customer's copy, which picks up the new value
     * only on the next save or restore.
     */
    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getPreferredLanguageUpdate() {
        return preferredLanguageUpdate;
    }

    public void setPreferredLanguageUpdate(String preferredLanguageUpdate) {
        this.preferredLanguageUpdate = preferredLanguageUpdate;
    }

    public long getTimeShowBanner() {
        return timeShowBanner;
    }

    public void setTimeShowBanner(long timeShowBanner) {
        this.timeShowBanner = timeShowBanner;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getGcmRegId() {
        return gcmRegId;
    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public Customer getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Kept in memory only until save; passing null signs the user out of this instance.
     */
    public void setCurrentUser(Customer currentUser) {
        this.mCurrentUser = currentUser;
    }

    public boolean isPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(boolean pushMessage) {
        this.pushMessage = pushMessage;
    }


    public boolean isPushPlaceVisit() {
        return pushPlaceVisit;
    }

    public void setPushPlaceVisit(boolean pushPlaceVisit) {
        this.pushPlaceVisit = pushPlaceVisit;
    }

    public boolean isPushNews() {
        return pushNews;
    }

    public void setPushNews(boolean pushNews) {
        this.pushNews = pushNews;
    }

    public boolean isHelpChat() {
        return helpChat;
    }

    public void setHelpChat(boolean helpChat) {
        this.helpChat = helpChat;
    }

    public int getLastPlaceAvatar() {
        return lastPlaceAvatar;
    }

    public void setLastPlaceAvatar(int lastPlaceAvatar) {
        this.lastPlaceAvatar = lastPlaceAvatar;
    }

    /**
     * Adds one without saving; past Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
     */
    public void setLastPlaceAvatar() {
        this.lastPlaceAvatar++;
    }

    public double getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public Boolean getFollowTrack() {
        return followTrack;
    }

    public void setFollowTrack(Boolean followTrack) {
        this.followTrack = followTrack;
    }

    public String getTrackFile() {
        return trackFile;
    }

    public void setTrackFile(String trackFile) {
        this.trackFile = trackFile;
    }

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public Tracks getTracks() {
        return tracks;
    }

    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }

    public Boolean getSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public boolean isPushTrackRequest() {
        return pushTrackRequest;
    }

    public void setPushTrackRequest(boolean pushTrackRequest) {
        this.pushTrackRequest = pushTrackRequest;
    }

    public String getTrackComplexity() {
        return trackComplexity;
    }

    public void setTrackComplexity(String trackComplexity) {
        this.trackComplexity = trackComplexity;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackQuery() {
        return trackQuery;
    }

    public void setTrackQuery(String trackQuery) {
        this.trackQuery = trackQuery;
    }

    public String getTrackRating() {
        return trackRating;
    }

    public void setTrackRating(String trackRating) {
        this.trackRating = trackRating;
    }

    public List<String> getCustomerLinkList() {
        return customerLinkList;
    }

    public void setCustomerLinkList(List<String> customerLinkList) {
        this.customerLinkList = customerLinkList;
    }

    public List<CustomerLink> getCustomerLinkArray() {
        return customerLinkArray;
    }

    public void setCustomerLinkArray(List<CustomerLink> customerLinkArray) {
        this.customerLinkArray = customerLinkArray;
    }

    /**
     * Falls back to a fixed tile source name when nothing has been saved.
     */
    public String getTileSource() {
        return tileSource;
    }

    public void setTileSource(String tileSource) {
        this.tileSource = tileSource;
    }
}
