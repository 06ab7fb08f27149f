/*
 * Coordinate point with a text altitude defaulting to "0.0" and an optional name; latLng builds a
 * new LatLng on each read.
 */
package com.bratelor.allaboutmaps.domain.entities

data class Point(
    val latitude: Latitude,
    val longitude: Longitude,
    val altitude: String = "0.0",
    val name: String? = null
) {
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
