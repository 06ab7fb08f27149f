// Stand-in for io.ticofab.androidgpxparser's WayPoint (a GPX <wpt>): a small working replacement written for
// this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Date;

public class WayPoint extends Point {

    public WayPoint(Double latitude, Double longitude, Double elevation, Date time, String name) {
        super(latitude, longitude, elevation, time, name);
    }
}
