package by.soldalio.quadmaps.autofill_otp.interfaces;

import android.content.Context;

/**
 * Receives the code read from an SMS Retriever broadcast, or the retriever's timeout.
 */
public interface OtpReceivedInterface {

    /**
     * otp is the matched digit run, at least MIN_CHAR_CODE digits long.
     */
    void onOtpReceived(String otp);

    /**
     * Called when the retriever's wait ends without a message.
     */
    void onOtpTimeout(Context context);
}
