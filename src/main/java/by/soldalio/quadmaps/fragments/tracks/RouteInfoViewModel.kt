/*
 * Runs the route-info use case off the main thread and publishes its route points and waypoints
 * through two read-only LiveData streams for the UI to observe.
 */
package by.soldalio.quadmaps.fragments.tracks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bratelor.allaboutmaps.domain.entities.Point
import com.bratelor.allaboutmaps.domain.interactors.GetRouteInfoUseCase

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RouteInfoViewModel @Inject constructor(private val getRouteInfoUseCase: GetRouteInfoUseCase) : ViewModel() {

    /**
     * The mutable holder stays private; observers see only the LiveData exposed below.
     */
    private val _routePoints = MutableLiveData<List<Point>>()
    val routePoints: LiveData<List<Point>> get() = _routePoints

    private val _waypoints = MutableLiveData<List<Point>>()
    val waypoints: LiveData<List<Point>> get() = _waypoints

    fun getRouteInfo() {
        // viewModelScope cancels this work when the ViewModel is cleared. postValue is required
        // because the code runs on Dispatchers.Default, not the main thread. The two posts are
        // separate, so observers may see routePoints update before waypoints.
        viewModelScope.launch(Dispatchers.Default) {
            val routeInfo = getRouteInfoUseCase.invoke()
            _routePoints.postValue(routeInfo.routePoints)
            _waypoints.postValue(routeInfo.wayPoints)
        }
    }
}
