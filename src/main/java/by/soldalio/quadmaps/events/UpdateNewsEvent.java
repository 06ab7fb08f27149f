/*
 * Carries one News object, fixed at construction and returned by the getter as the same reference.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.News;

public class UpdateNewsEvent {

    private News mUpdatedNews;

    public UpdateNewsEvent(News news) {
        this.mUpdatedNews = news;
    }

    public News getUpdatedNews() {
        return mUpdatedNews;
    }
}
