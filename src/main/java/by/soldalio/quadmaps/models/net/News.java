/*
 * Gson model of a news item read from the server. Apart from setId, it has only getters.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * One news item.
 */
public class News {
    @Expose private String  id;
    @Expose private String  header;
    /**
     * publishDate, viewsCount and likesCount are boxed, so they are null when the JSON leaves them
     * out. Unboxing them needs a null check.
     */
    @Expose private Long    publishDate;
    @Expose private String  text;
    @Expose private Integer viewsCount;
    @Expose private Integer likesCount;
    @Expose private String  pictureId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getHeader() { return header; }
    public Long getPublishDate() { return publishDate; }
    public String getText() { return text; }
    public Integer getViewsCount() { return viewsCount; }
    public Integer getLikesCount() { return likesCount; }
    public String getPictureId() { return pictureId; }
}
