/*
 * Implements the domain route lookup by delegating to the RouteInfoDatasource that is injected
 * under the GPX_DATA_SOURCE name.
 */
package com.bratelor.allaboutmaps.datasource.routeinfo

import com.bratelor.allaboutmaps.datasource.routeinfo.datasource.RouteInfoDatasource
import com.bratelor.allaboutmaps.domain.RouteInfoRepository
import com.bratelor.allaboutmaps.domain.entities.RouteInfo
import javax.inject.Inject
import javax.inject.Named

class RouteInfoDataRepository @Inject constructor(
    @Named("GPX_DATA_SOURCE")
    private val gpxFileDatasource: RouteInfoDatasource
) : RouteInfoRepository {
    /**
     * Adds no caching or mapping: each call goes straight to the datasource's parseGpxFile.
     */
    override suspend fun getRouteInfo(): RouteInfo = gpxFileDatasource.parseGpxFile()
}
