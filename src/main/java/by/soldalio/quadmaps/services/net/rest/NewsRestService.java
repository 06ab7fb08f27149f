/*
 * Retrofit declaration of the news endpoints called by the three news requests: fetching and
 * liking one item by id, both decoded into News, and posting a TableViewerNews to get a
 * TableResult page. Its replies are converted into model objects instead of being returned as a
 * raw Response.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.models.net.TableViewerNews;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface NewsRestService {

    /**
     * The news id fills {id}, and the security token header is the only other input.
     */
    @GET("/news/{id}")
    News news(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
              @Path("id") String newsId) throws ServerException;

    @GET("/news/like/{id}")
    News like(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
              @Path("id") String newsId) throws ServerException;

    @POST("/news/table")
    TableResult<News> newsList(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                               @Body TableViewerNews tableViewerNews) throws ServerException;


}
