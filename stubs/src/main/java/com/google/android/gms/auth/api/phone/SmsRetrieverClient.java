// Stand-in for Google Play services' SmsRetrieverClient: a small working replacement written for this project.
// Starting always succeeds; no SMS ever arrives by itself (a test sends the SMS_RETRIEVED broadcast itself).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
