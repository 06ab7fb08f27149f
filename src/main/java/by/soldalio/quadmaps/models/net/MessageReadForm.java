package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Server ids of the messages to mark read.
 */
public class MessageReadForm {
    @Expose private List<String> messagesIds;

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setMessagesIds(List<String> messagesIds) { this.messagesIds = messagesIds; }
}
