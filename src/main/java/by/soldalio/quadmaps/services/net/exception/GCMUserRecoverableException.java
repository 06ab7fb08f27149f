/*
 * Checked exception carrying one integer code, fixed at construction and read back through
 * getCode.
 */
package by.soldalio.quadmaps.services.net.exception;

public class GCMUserRecoverableException extends Exception {

    protected final int mCode;

    public GCMUserRecoverableException(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
