/*
 * Summarises one chat for Gson: creation time, last message text, unread count, the partner's user
 * data and a numeric status value that is read and written through the blocked accessors.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

public class ChatMessagesBundle {
    @Expose
    private Long    creationDate;
    @Expose
    private String  lastMessageText;
    @Expose
    private Integer unreadCount;
    @Expose
    private ChatPartner chatPartner;
    /**
     * Starts at 0L and keeps that value when the JSON has no status key, since the implicit no-arg
     * constructor runs the initializer.
     */
    @Expose
    private Long status = 0L;
    // ------------------------------------------------------------------------------------------

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText( String lastMessageText ) {
        this.lastMessageText = lastMessageText;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate( Long creationDate ) {
        this.creationDate = creationDate;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount( Integer unreadCount ) {
        this.unreadCount = unreadCount;
    }

    public ChatPartner getChatPartner () {
        return chatPartner;
    }

    public void setChatPartner( ChatPartner chatPartner ) {
        this.chatPartner = chatPartner;
    }

    /**
     * Reads and writes the status field, so the JSON key stays status.
     */
    public Long getBlocked() { return status; }

    public void setBlocked( Long blockedOn ) { this.status = blockedOn; }
}
