// Stand-in for io.ticofab.androidgpxparser's Route: a small working replacement written for this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Route {
    private final List<RoutePoint> mRoutePoints;

    public Route(List<RoutePoint> routePoints) {
        mRoutePoints = routePoints;
    }

    public List<RoutePoint> getRoutePoints() {
        return mRoutePoints;
    }
}
