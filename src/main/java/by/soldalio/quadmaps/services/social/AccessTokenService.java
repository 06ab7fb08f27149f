/*
 * Holds one access token and its network type in static fields shared by the whole process.
 * putToken replaces both values together, and both read as empty strings until it is first called.
 */
package by.soldalio.quadmaps.services.social;

public class AccessTokenService {

    private AccessTokenService() {
    }

    public static String getToken() {
        return mToken;
    }

    private static String mToken = "";
    private static String mNetworkType = "";

    public static String getNetworkType() {
        return mNetworkType;
    }

    public static void putToken(String token, String networkType) {
        mToken = token;
        mNetworkType = networkType;
    }
}
