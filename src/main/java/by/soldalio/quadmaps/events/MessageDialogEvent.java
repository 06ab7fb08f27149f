/*
 * Pairs a chat partner id with an unread message count, both fixed at construction. The count is a
 * primitive int, so it is never null.
 */
package by.soldalio.quadmaps.events;

public class MessageDialogEvent {

    private String mChatPartnerId;
    private int mMessageUnread;

    public MessageDialogEvent(String mChatPartnerId, int messageUnread){
        this.mChatPartnerId=mChatPartnerId;
        this.mMessageUnread=messageUnread;
    }

    public String getChatPartnerId() {
        return mChatPartnerId;
    }

    public int getMessageUnread() {
        return mMessageUnread;
    }
}
