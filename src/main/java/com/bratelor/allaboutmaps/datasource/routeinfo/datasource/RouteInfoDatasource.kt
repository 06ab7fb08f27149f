/*
 * Route data source contract whose suspend method returns one complete RouteInfo.
 */
package com.bratelor.allaboutmaps.datasource.routeinfo.datasource

import com.bratelor.allaboutmaps.domain.entities.RouteInfo

interface RouteInfoDatasource {
    suspend fun parseGpxFile(): RouteInfo
}
