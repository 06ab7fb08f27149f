/*
 * Request for one page of messages with one chat partner, starting at a timestamp and going in the
 * given direction.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request for one page of a chat, counted from timeStamp in searchDirection.
 */
public class CustomerChatForm {
    @Expose private String chatPartnerId;
    /**
     * count and timeStamp are primitives, so they are sent as 0 when never set. Only chatPartnerId
     * can be read back.
     */
    @Expose private int    count;
    @Expose private long   timeStamp;
    @Expose private String searchDirection;

    public String getChatPartnerId() { return chatPartnerId; }
    public void setChatPartnerId(String chatPartnerId) { this.chatPartnerId = chatPartnerId; }
    public void setCount(int count) { this.count = count; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public void setSearchDirection(String searchDirection) { this.searchDirection = searchDirection; }
}
