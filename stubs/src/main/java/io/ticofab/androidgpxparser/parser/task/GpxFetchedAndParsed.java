// Stand-in for io.ticofab.androidgpxparser's GpxFetchedAndParsed: a small working replacement written for this project; only the members
// the app calls. Receives the parsed file, or null when fetching or parsing failed.
package io.ticofab.androidgpxparser.parser.task;

import io.ticofab.androidgpxparser.parser.domain.Gpx;

public interface GpxFetchedAndParsed {
    void onGpxFetchedAndParsed(Gpx gpx);
}
