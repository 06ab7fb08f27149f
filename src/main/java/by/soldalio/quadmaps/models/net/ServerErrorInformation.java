package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * One entry of the error array the server sends with a 400; value is the error key, e.g. "error.login.exist".
 */
public class ServerErrorInformation {
    /**
     * A key such as "error.login.exist", not text to show; null if the entry has none.
     */
    @Expose private String value;

    public String getValue() { return value; }
}
