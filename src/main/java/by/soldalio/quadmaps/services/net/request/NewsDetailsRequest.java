/*
 * Fetches one news item by id. The constructor binds the News result type and the NewsRestService
 * interface. doLoadDataFromNetwork calls the news endpoint with the security token that Settings
 * holds when the request runs, not when it was built.
 */
package by.soldalio.quadmaps.services.net.request;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.services.net.rest.NewsRestService;

public class NewsDetailsRequest extends BaseRequest<News, NewsRestService> {

    protected Context mContext;
    protected String mNewId;

    public NewsDetailsRequest(Context context, String newsId) {
        super(News.class, NewsRestService.class);
        mContext = context;
        mNewId = newsId;
    }

    @Override
    public News doLoadDataFromNetwork() throws Exception {
        return getService().news(Settings.getInstance().getSecurityToken(), mNewId);
    }

}
