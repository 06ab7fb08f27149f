/*
 * Adapts a GpxFileParser to the RouteInfoDatasource contract, forwarding each request unchanged so
 * any parsing failure reaches the repository directly.
 */
package com.bratelor.allaboutmaps.datasource.routeinfo.datasource.gpx

import com.bratelor.allaboutmaps.datasource.routeinfo.datasource.RouteInfoDatasource
import com.bratelor.allaboutmaps.domain.entities.RouteInfo
import javax.inject.Inject

class GpxFileDatasource @Inject constructor(
    private val gpxFileParser: GpxFileParser
): RouteInfoDatasource {
    override suspend fun parseGpxFile(): RouteInfo = gpxFileParser.parseGpxFile()
}
