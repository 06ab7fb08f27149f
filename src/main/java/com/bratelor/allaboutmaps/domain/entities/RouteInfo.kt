/*
 * Route result holding route points and waypoints, with both lists defaulting to empty.
 */
package com.bratelor.allaboutmaps.domain.entities

data class RouteInfo(
    val routePoints: List<Point> = emptyList(),
    val wayPoints: List<Point> = emptyList()
)
