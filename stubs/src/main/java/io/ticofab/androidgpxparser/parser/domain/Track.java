// Stand-in for io.ticofab.androidgpxparser's Track: a small working replacement written for this project; only the members the app calls.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Track {
    private final List<TrackSegment> mTrackSegments;

    public Track(List<TrackSegment> trackSegments) {
        mTrackSegments = trackSegments;
    }

    public List<TrackSegment> getTrackSegments() {
        return mTrackSegments;
    }
}
