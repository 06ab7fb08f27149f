/*
 * Builds the SMS Retriever hash for each signing certificate that the package manager reports for
 * this app, and returns them in a list in the order the signatures come. Each code is logged as it
 * is made. A failed package lookup or a missing SHA-256 algorithm is logged and ends the work
 * early, returning whatever codes were gathered before the failure, which may be none.
 */
package by.soldalio.quadmaps.autofill_otp.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that an SMS must end with for the SMS Retriever: SHA-256 of
 * "package signature", its first 9 bytes in Base64.
 */
public class AppSignatureHelper {

    private static final int NUM_HASHED_BYTES = 9;
    /**
     * 9 bytes are 72 bits, which Base64 writes as exactly 12 characters with no padding (72 / 6);
     * cutting to 11 keeps the first 66 bits.
     */
    private static final int NUM_BASE64_CHAR = 11;

    private Context mContext;

    public AppSignatureHelper(Context context) {
        mContext = context;
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        String packageName = mContext.getPackageName();
        try {
            Signature[] signatures = mContext.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // An install may report no signatures (as under a test host).
            if (signatures == null) return appCodes;
            // One digest instance serves the whole loop; digest(byte[]) resets it after each call,
            // so the hashes of different signatures do not mix.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                // The hashed text is the package name, one space, then the certificate in its
                // character form.
                String appInfo = packageName + " " + signature.toCharsString();
                byte[] hash = Arrays.copyOf(digest.digest(appInfo.getBytes(StandardCharsets.UTF_8)), NUM_HASHED_BYTES);
                String code = Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, NUM_BASE64_CHAR);
                Log.d(AppSignatureHelper.class.getSimpleName(), "App hash: " + code);
                appCodes.add(code);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(AppSignatureHelper.class.getSimpleName(), e.getMessage(), e);
        }
        return appCodes;
    }
}
