/*
 * Likes one news item by id. The constructor binds the News result type and the NewsRestService
 * interface. doLoadDataFromNetwork calls the like endpoint with the security token read from
 * Settings at execution time and returns the updated News the server sends back.
 */
package by.soldalio.quadmaps.services.net.request;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.services.net.rest.NewsRestService;

public class NewsLikeRequest extends BaseRequest<News, NewsRestService> {

    protected Context mContext;
    protected String mNewId;

    public NewsLikeRequest(Context context, String newsId) {
        super(News.class, NewsRestService.class);
        mContext = context;
        mNewId = newsId;
    }

    @Override
    public News doLoadDataFromNetwork() throws Exception {
        return getService().like(Settings.getInstance().getSecurityToken(), mNewId);
    }

}
