// Stand-in for io.ticofab.androidgpxparser's TrackPoint (a GPX <trkpt>): a small working replacement written for
// this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Date;

public class TrackPoint extends Point {

    public TrackPoint(Double latitude, Double longitude, Double elevation, Date time, String name) {
        super(latitude, longitude, elevation, time, name);
    }
}
