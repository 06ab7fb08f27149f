package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Blocks (block true) or unblocks a chat partner.
 */
public class BlockUnblockUserChatForm {
    /**
     * A primitive, so a form whose block was never set is sent as false, an unblock.
     */
    @Expose private boolean block;
    @Expose private String  userId;

    public boolean getBlock() { return block; }
    public void setBlock(boolean block) { this.block = block; }
    public void setUserId(String userId) { this.userId = userId; }
}
