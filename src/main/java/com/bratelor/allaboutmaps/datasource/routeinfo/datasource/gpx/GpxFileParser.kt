/*
 * Parser seam behind GpxFileDatasource, injected so the parsing implementation can be replaced.
 */
package com.bratelor.allaboutmaps.datasource.routeinfo.datasource.gpx

import com.bratelor.allaboutmaps.domain.entities.RouteInfo

interface GpxFileParser {
    suspend fun parseGpxFile(): RouteInfo
}
