/*
 * Write-only body for a social sign-in: the network code, the device token, and the network's user
 * id and access token.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Sign-in request through Facebook ("FB") or VK ("VK").
 */
public class LoginSocial {
    /**
     * All four fields are strings with setters only.
     */
    @Expose private String networkType;
    @Expose private String deviceToken;
    @Expose private String userId;
    @Expose private String accessToken;

    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
