/*
 * Starts push registration through GCMHelper with a sender id read from string resources. It hands
 * the returned Play Services Task, which may still be pending, to the callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.util.GCMHelper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public class GetGoogleRegistrationIdTask extends BaseTask<Void, Void, Task<InstanceIdResult>> {

    protected GCMHelper mGcmHelper;
    private String mSenderId;

    /**
     * Inside this class, the simple name OnCallbackHandler means the nested subinterface, so this
     * parameter names BaseTask's interface explicitly.
     */
    public GetGoogleRegistrationIdTask(Context context,
                                       BaseTask.OnCallbackHandler<Task<InstanceIdResult>> onCallbackHandler) {
        super(context, onCallbackHandler);
        // The helper and the sender id are set up on the constructing thread, before execution
        // starts.
        mGcmHelper = new GCMHelper(mContext);
        mSenderId = mContext.getResources().getString(R.string.googleRegistrationIdTask_sender_id);
    }

    @Override
    protected Task<InstanceIdResult> doExecute(Void... paramsParam) throws Exception {
        return mGcmHelper.register(mSenderId);
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler<Task<InstanceIdResult>> {
    }

}
