// Stand-in for io.ticofab.androidgpxparser's GPXParser: a small working replacement written for this project; only the
// members the app calls. Reads GPX 1.1 tracks (segments, points), routes and waypoints with lat, lon, ele, time, name.
package io.ticofab.androidgpxparser.parser;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Point;
import io.ticofab.androidgpxparser.parser.domain.Route;
import io.ticofab.androidgpxparser.parser.domain.RoutePoint;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GPXParser {

    private interface PointMaker<T extends Point> {
        T make(Double latitude, Double longitude, Double elevation, Date time, String name);
    }

    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, null, "gpx");
        List<WayPoint> wayPoints = new ArrayList<>();
        List<Route> routes = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (p.getName().equals("wpt")) {
                wayPoints.add(readPoint(p, WayPoint::new));
            } else if (p.getName().equals("rte")) {
                routes.add(new Route(readPoints(p, "rtept", RoutePoint::new)));
            } else if (p.getName().equals("trk")) {
                List<TrackSegment> segments = new ArrayList<>();
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    if (p.getName().equals("trkseg")) {
                        segments.add(new TrackSegment(readPoints(p, "trkpt", TrackPoint::new)));
                    } else {
                        skip(p);
                    }
                }
                tracks.add(new Track(segments));
            } else {
                skip(p);
            }
        }
        return new Gpx(wayPoints, routes, tracks);
    }

    public void parse(final String url, final GpxFetchedAndParsed listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Gpx gpx = null;
            try (InputStream in = new URL(url).openStream()) {
                gpx = parse(in);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                Log.e("GPXParser", "cannot fetch or parse " + url, e);
            }
            final Gpx result = gpx;
            handler.post(() -> listener.onGpxFetchedAndParsed(result));
        });
    }

    private <T extends Point> List<T> readPoints(XmlPullParser p, String tag, PointMaker<T> maker)
            throws XmlPullParserException, IOException {
        List<T> points = new ArrayList<>();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (p.getName().equals(tag)) {
                points.add(readPoint(p, maker));
            } else {
                skip(p);
            }
        }
        return points;
    }

    private <T extends Point> T readPoint(XmlPullParser p, PointMaker<T> maker)
            throws XmlPullParserException, IOException {
        Double latitude = toDouble(p.getAttributeValue(null, "lat"));
        Double longitude = toDouble(p.getAttributeValue(null, "lon"));
        Double elevation = null;
        Date time = null;
        String name = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (p.getName().equals("ele")) {
                elevation = toDouble(p.nextText());
            } else if (p.getName().equals("time")) {
                time = toDate(p.nextText());
            } else if (p.getName().equals("name")) {
                name = p.nextText();
            } else {
                // Every child element except ele, time and name, such as desc, is skipped here, so
                // this stub keeps no description, while the library's parser also reads a point's
                // description.
                skip(p);
            }
        }
        return maker.make(latitude, longitude, elevation, time, name);
    }

    private static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
        for (int depth = 1; depth > 0; ) {
            int event = p.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }

    private static Double toDouble(String text) {
        return text == null ? null : Double.valueOf(text.trim());
    }

    private static Date toDate(String text) {
        try {
            // ISO 8601 as GPX writes it, e.g. 2020-05-01T10:00:00Z or 2020-05-01T12:00:00.250+02:00
            String withoutFraction = text.trim().replaceFirst("\\.\\d+", "");
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(withoutFraction);
        } catch (ParseException e) {
            return null;
        }
    }
}
