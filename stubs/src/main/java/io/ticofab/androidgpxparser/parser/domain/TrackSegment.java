// Stand-in for io.ticofab.androidgpxparser's TrackSegment: a small working replacement written for this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class TrackSegment {
    private final List<TrackPoint> mTrackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        mTrackPoints = trackPoints;
    }

    public List<TrackPoint> getTrackPoints() {
        return mTrackPoints;
    }
}
