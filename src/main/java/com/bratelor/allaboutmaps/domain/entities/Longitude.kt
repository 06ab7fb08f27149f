/*
 * Inline Float wrapper for longitude that performs no range check and accepts any Float.
 */
package com.bratelor.allaboutmaps.domain.entities

@JvmInline
value class Longitude(val value: Float)
