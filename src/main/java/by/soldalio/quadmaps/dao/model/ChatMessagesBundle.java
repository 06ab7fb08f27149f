/*
 * Holds one chat-list row in memory: seven stored values plus the partner's CustomerLink, which
 * the constructors leave null. Every field is a boxed type or String, so each can be null, and the
 * class does no checks or conversions.
 */
package by.soldalio.quadmaps.dao.model;

/**
 * Entity mapped to table "CHAT_MESSAGES_BUNDLE": one row of the chat list, kept per user.
 */
public class ChatMessagesBundle {

    private Long id;
    private String userId;
    private String chatPartnerId;
    /**
     * A boxed Integer: unboxing it to int while it is null throws NullPointerException.
     */
    private Integer unreadCount;
    private String lastMessageText;
    private Long creationDate;
    /** 1 when the partner is blocked. */
    private Long status;

    /** Not a column: the DB services find it by chatPartnerId. */
    private CustomerLink chatPartner;

    /**
     * Leaves every field null.
     */
    public ChatMessagesBundle() {
    }

    /**
     * Takes the stored values in field order; chatPartner is not among them and stays null until
     * setChatPartner is called.
     */
    public ChatMessagesBundle(Long id, String userId, String chatPartnerId, Integer unreadCount,
                              String lastMessageText, Long creationDate, Long status) {
        this.id = id;
        this.userId = userId;
        this.chatPartnerId = chatPartnerId;
        this.unreadCount = unreadCount;
        this.lastMessageText = lastMessageText;
        this.creationDate = creationDate;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatPartnerId() {
        return chatPartnerId;
    }

    public void setChatPartnerId(String chatPartnerId) {
        this.chatPartnerId = chatPartnerId;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public CustomerLink getChatPartner() {
        return chatPartner;
    }

    /**
     * chatPartnerId is left as it was; set it separately when the partner changes.
     */
    public void setChatPartner(CustomerLink chatPartner) {
        this.chatPartner = chatPartner;
    }
}
