/*
 * Sends a block or unblock request for a chat user through ChatService and delivers the server's
 * BlockUnblockUserResponse to the callback. Only the first form passed to the task is used.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.BlockUnblockUserChatForm;
import by.soldalio.quadmaps.models.net.BlockUnblockUserResponse;
import by.soldalio.quadmaps.services.net.ChatService;

public class BlockUnblockChatTask extends BaseTask<BlockUnblockUserChatForm, Void, BlockUnblockUserResponse> {
    public BlockUnblockChatTask(Context context, OnCallbackHandler<BlockUnblockUserResponse> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected BlockUnblockUserResponse doExecute(BlockUnblockUserChatForm... blockUnblockUserChatForms) throws Exception {
        return new ChatService(mContext).blockUnblockUser(blockUnblockUserChatForms[0]);
    }
}
