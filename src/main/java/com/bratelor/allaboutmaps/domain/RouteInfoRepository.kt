/*
 * Domain-side contract for fetching a route, implemented by RouteInfoDataRepository in the data
 * layer.
 */
package com.bratelor.allaboutmaps.domain

import com.bratelor.allaboutmaps.domain.entities.RouteInfo

interface RouteInfoRepository {
    suspend fun getRouteInfo(): RouteInfo
}
