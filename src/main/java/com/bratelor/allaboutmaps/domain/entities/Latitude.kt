/*
 * Inline Float wrapper for latitude with no range check, so any Float is accepted.
 */
package com.bratelor.allaboutmaps.domain.entities

@JvmInline
value class Latitude(val value: Float)
