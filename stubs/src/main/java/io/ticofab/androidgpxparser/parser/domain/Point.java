// Stand-in for io.ticofab.androidgpxparser's Point (base of track, route and way points): a small working replacement written for this
// project; only the members the app calls, plus the elevation and time the parser reads.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Date;

public class Point {
    private final Double mLatitude;
    private final Double mLongitude;
    private final Double mElevation;
    private final Date mTime;
    private final String mName;

    public Point(Double latitude, Double longitude, Double elevation, Date time, String name) {
        mLatitude = latitude;
        mLongitude = longitude;
        mElevation = elevation;
        mTime = time;
        mName = name;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public Double getElevation() {
        return mElevation;
    }

    public Date getTime() {
        return mTime;
    }

    public String getName() {
        return mName;
    }
}
