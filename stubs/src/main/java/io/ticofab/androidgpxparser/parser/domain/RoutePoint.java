// Stand-in for io.ticofab.androidgpxparser's RoutePoint (a GPX <rtept>): a small working replacement written for
// this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Date;

public class RoutePoint extends Point {

    public RoutePoint(Double latitude, Double longitude, Double elevation, Date time, String name) {
        super(latitude, longitude, elevation, time, name);
    }
}
