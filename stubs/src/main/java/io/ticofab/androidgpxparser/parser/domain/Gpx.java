// Stand-in for io.ticofab.androidgpxparser's Gpx: a small working replacement written for this project; only the members the app calls.
// The lists are never null.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {
    private final List<WayPoint> mWayPoints;
    private final List<Route> mRoutes;
    private final List<Track> mTracks;

    public Gpx(List<WayPoint> wayPoints, List<Route> routes, List<Track> tracks) {
        mWayPoints = wayPoints;
        mRoutes = routes;
        mTracks = tracks;
    }

    public List<WayPoint> getWayPoints() {
        return mWayPoints;
    }

    public List<Route> getRoutes() {
        return mRoutes;
    }

    public List<Track> getTracks() {
        return mTracks;
    }
}
