/*
 * Turns SMS Retriever broadcasts into calls on one listener. A successful broadcast has its
 * message text scanned with the CODE pattern, and the first matching digit run goes to
 * onOtpReceived. A timeout broadcast calls onOtpTimeout with the receiving context, and any other
 * status code does nothing. setOnOtpListeners has to be called before a broadcast arrives, because
 * onReceive calls the stored listener directly.
 */
package by.soldalio.quadmaps.autofill_otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.soldalio.quadmaps.autofill_otp.interfaces.OtpReceivedInterface;
import by.soldalio.quadmaps.fragments.BaseNoAuthorizationFragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the code out of an SMS Retriever broadcast: the first run of at least MIN_CHAR_CODE digits
 * in the message. A message without such a run is ignored.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The run is greedy, so in "your code 1234567" the whole 1234567 is taken as long as it has at
     * least MIN_CHAR_CODE digits; a shorter run is skipped.
     */
    private static final Pattern CODE = Pattern.compile("\\d{" + BaseNoAuthorizationFragment.MIN_CHAR_CODE + ",}");

    private OtpReceivedInterface mOtpReceivedInterface;

    public void setOnOtpListeners(OtpReceivedInterface otpReceivedInterface) {
        mOtpReceivedInterface = otpReceivedInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Status status = intent.getParcelableExtra(SmsRetriever.EXTRA_STATUS);
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                // A missing message text is scanned as an empty string, so it finds nothing and no
                // listener call is made.
                Matcher matcher = CODE.matcher(message == null ? "" : message);
                if (matcher.find()) {
                    mOtpReceivedInterface.onOtpReceived(matcher.group());
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                mOtpReceivedInterface.onOtpTimeout(context);
                break;
        }
    }
}
