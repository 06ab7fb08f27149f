/*
 * Pairs the two wrapped coordinates, and their distinct types stop latitude and longitude being
 * swapped.
 */
package com.bratelor.allaboutmaps.domain.entities

data class LatLng (
    val latitude: Latitude,
    val longitude: Longitude
)
