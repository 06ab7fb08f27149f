/*
 * Loads a page of news. The TableViewerNews given to the constructor is posted as the body of
 * newsList, with the security token read from Settings when the request runs, and the reply is
 * decoded as a TableResult of News.
 */
package by.soldalio.quadmaps.services.net.request;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.models.net.TableViewerNews;
import by.soldalio.quadmaps.services.net.rest.NewsRestService;

public class NewsListRequest extends BaseRequest<TableResult<News>, NewsRestService> {

    protected Context mContext;
    protected TableViewerNews mTableViewerNews;

    public NewsListRequest(Context context, TableViewerNews tableViewerNews) {
        // A class literal cannot carry the News type argument, so the raw TableResult class is
        // cast through Class<?> to fit the constructor's Class<T> parameter.
        super((Class<TableResult<News>>) (Class<?>) TableResult.class, NewsRestService.class);
        mContext = context;
        mTableViewerNews = tableViewerNews;
    }

    @Override
    public TableResult<News> doLoadDataFromNetwork() throws Exception {
        return getService().newsList(Settings.getInstance().getSecurityToken(), mTableViewerNews);
    }

}
