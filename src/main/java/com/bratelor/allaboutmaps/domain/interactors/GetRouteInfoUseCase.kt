/*
 * Wraps the injected repository so callers get route info by invoking this object, with no extra
 * logic.
 */
package com.bratelor.allaboutmaps.domain.interactors

import com.bratelor.allaboutmaps.domain.RouteInfoRepository
import com.bratelor.allaboutmaps.domain.entities.RouteInfo
import javax.inject.Inject

class GetRouteInfoUseCase @Inject constructor(
    private val routeInfoRepository: RouteInfoRepository,
) {
    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend operator fun invoke(): RouteInfo {
        return routeInfoRepository.getRouteInfo()
    }
}
