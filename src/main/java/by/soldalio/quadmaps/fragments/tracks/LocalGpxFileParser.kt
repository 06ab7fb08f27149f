/*
 * Turns GPX data into osmdroid geometry: a local file path becomes a list of GeoPoints, and a URL
 * becomes a styled Polyline plus optional waypoint markers drawn straight onto the MapView. Both
 * loaders share one GPXParser and read only the first track, flattening its segments through
 * parseTrackSegments. That step converts coordinates to Float-backed Points, which are widened
 * back to doubles for GeoPoint. The altitide field carries the last known elevation from point to
 * point and from call to call. The polyline passed in is reused and given new points on each URL
 * load.
 */
package by.soldalio.quadmaps.fragments.tracks

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log

import androidx.core.content.ContextCompat

import by.soldalio.quadmaps.R
import by.soldalio.quadmaps.map.PositionBitmapDrawable
import by.soldalio.quadmaps.model.Settings

import com.bratelor.allaboutmaps.datasource.routeinfo.datasource.gpx.GpxFileParser
import com.bratelor.allaboutmaps.domain.entities.Latitude
import com.bratelor.allaboutmaps.domain.entities.Longitude
import com.bratelor.allaboutmaps.domain.entities.Point
import com.bratelor.allaboutmaps.domain.entities.RouteInfo

import io.ticofab.androidgpxparser.parser.GPXParser
import io.ticofab.androidgpxparser.parser.domain.Gpx
import io.ticofab.androidgpxparser.parser.domain.RoutePoint
import io.ticofab.androidgpxparser.parser.domain.TrackSegment
import io.ticofab.androidgpxparser.parser.domain.WayPoint
import io.ticofab.androidgpxparser.parser.task.GpxFetchedAndParsed

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.xmlpull.v1.XmlPullParserException

/**
 * The caller owns polyline, which loadGpxUrl fills, styles and adds to mMapView's overlays;
 * context supplies the colours and the marker bitmap.
 */
class LocalGpxFileParser(
    private  val context: Context,
    private val mMapView: MapView,
    var polyline: Polyline,
) : GpxFileParser {
    /**
     * One parser instance serves both the file loader and the URL loader.
     */
    var mParser: GPXParser = GPXParser()
    /**
     * Starts at 0.0 and is never reset, so leading points without elevation in a later load
     * inherit the last altitude of the previous load; for example, elevations 120, none, 130 give
     * altitudes 120, 120, 130.
     */
    var altitide:Double = 0.0


    /**
     * Does no parsing: it switches to Dispatchers.Default and returns a RouteInfo built from its
     * defaults.
     */
    override suspend fun parseGpxFile(): RouteInfo = withContext(Dispatchers.Default) {
        RouteInfo()

    }

    /**
     * Returns null when the file does not exist, cannot be parsed as GPX or holds no track. Only
     * the first track is read, and its segments are flattened in order.
     */
    fun loadGpxFromExternalStorage(path: String): ArrayList<GeoPoint>? {

        val f = File(path)
        if (f.exists()) {
            val fis: InputStream = FileInputStream(f)
            var gpx: Gpx? = null
            try {
                // An IOException or XmlPullParserException is only printed, which leaves gpx null
                // so the method returns null below.
                gpx = mParser.parse(fis) // consider using a background thread
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }
            if (gpx == null) {
                return null
            } else {
                Log.e(
                    "loadGpxFile",
                    path
                )
                val pts: MutableList<GeoPoint> =
                    ArrayList()

                var trackSegments:  List<TrackSegment>? = null
                if (gpx.tracks.isNullOrEmpty()) {
                    return null
                } else {
                    val firstTrack = gpx.tracks[0]
                    trackSegments = firstTrack ?.trackSegments
                }
                // If the first segment is empty, parseTrackSegments throws IllegalArgumentException:
                // such a file holds no track either.
                val trackPoints = try {
                    parseTrackSegments(trackSegments!!)
                } catch (e: IllegalArgumentException) {
                    return null
                }
                for (p in 0 until trackPoints.size){
                   if (trackPoints[p].altitude?.length!! >0)
                   altitide = trackPoints[p].altitude.toDouble()
                    // Latitude and longitude have passed through Float, so each coordinate keeps
                    // only about seven significant digits.
                    pts.add(
                        GeoPoint(
                            trackPoints[p].latitude.value.toDouble(),
                            trackPoints[p].longitude.value.toDouble(),
                            altitide,
                        )
                    )

                }

                // The cast holds because pts was created as an ArrayList.
                return pts as ArrayList<GeoPoint>
            }
        }
        return null
    }
    /**
     * Waypoint coordinates are narrowed to Float the same way as track points, and the name is
     * kept for the marker titles in loadGpxUrl.
     */
    private fun parseWaypoints(wayPoints: List<WayPoint>) : List<Point>{
        return wayPoints.map {
            Point(
                latitude = Latitude(it.latitude.toFloat()),
                longitude = Longitude(it.longitude.toFloat()),
                name = it.name

            )
        }
    }


    /**
     * Returns at once. Parsing and every map change happen in the GpxFetchedAndParsed callback,
     * which receives null when fetching or parsing failed. isDisplayMarker controls only the
     * waypoint markers; the line is added whenever parsing succeeds.
     */
    fun loadGpxUrl(url: String,  isDisplayMarker: Boolean) {
        mParser.parse(url, GpxFetchedAndParsed { gpx ->

            if (gpx == null) {
                Log.e(
                    "error parsing track",
                    "error parsing track"
                )
            } else {
                Log.e(
                    "loadGpxUrl",
                    url

                )
                val  linePoints: MutableList<GeoPoint?> =
                    ArrayList()

                // When the file has no track segments, or its first segment has no points,
                // linePoints stays empty and only the waypoints are placed as markers.
                if (gpx.tracks != null){
                    if (!gpx.tracks.isEmpty()) {
                        if (!gpx.tracks?.get(0)?.trackSegments.isNullOrEmpty()) {
                            val trackPoints = try {
                                parseTrackSegments(gpx.tracks?.get(0)?.trackSegments!!)
                            } catch (e: IllegalArgumentException) {
                                emptyList<Point>()
                            }
                            if (trackPoints.isNotEmpty()){
                                for (x in 0 until trackPoints.size) {
                                    if (trackPoints[x].altitude?.length!! > 0)
                                    altitide = trackPoints[x].altitude.toDouble()
                                    linePoints.add(
                                        GeoPoint(
                                            trackPoints[x].latitude.value.toDouble(),
                                            trackPoints[x].longitude.value.toDouble(),
                                            altitide,
                                        )
                                    )
                                }
                            }

                        }
                    }
                }
                val wayPoints =
                    parseWaypoints(gpx.wayPoints)

                // setPoints replaces any points the polyline held from an earlier load; the cast
                // holds because linePoints was created as an ArrayList.
                polyline.setPoints(linePoints as ArrayList<GeoPoint>?)
                val settings = Settings.getInstance()
                // Green is used only when the tile source is named exactly Mapnik; any other
                // source gets the primary colour.
                if (settings.getTileSource() == "Mapnik") {
                    polyline.outlinePaint.setColor(
                        ContextCompat.getColor(context, R.color.color_route_green)
                    )
                } else {
                    polyline.outlinePaint.setColor(
                        ContextCompat.getColor(context, R.color.primary)
                    )
                }
                polyline.outlinePaint.setStrokeWidth(10f)
                // With no info window set, tapping the line opens no popup.
                polyline.infoWindow = null
                // The box spans every point of the line, so the camera frames the whole track; with
                // no line there is no box, and the camera stays where it is.
                if (polyline.actualPoints.isNotEmpty()) {
                    val activeArea = BoundingBox.fromGeoPoints(polyline.actualPoints)

                    mMapView.zoomToBoundingBox(activeArea, true)
                }
                // The line is added before the markers, and osmdroid draws overlays in list order,
                // so the markers appear on top of it.
                mMapView.getOverlays().add(polyline)
                // Markers are placed only when the map repository has a default marker icon and
                // the caller asked for them.
                if (mMapView.repository.defaultMarkerIcon != null && isDisplayMarker) {
                    for (i in 0 until wayPoints.size) {
                        val startPoi = GeoPoint(
                            wayPoints[i].latitude.value.toDouble(),
                            wayPoints[i].longitude.value.toDouble()
                        )
                        val startMarker: Marker = Marker(mMapView)
                        // A fresh bitmap is decoded from the resource for every waypoint.
                        val iconBack = PositionBitmapDrawable(
                            context.resources,
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.ic_red_marker
                            )
                        )
                        startMarker.setPosition(startPoi)
                        startMarker.setIcon(iconBack)
                        // Anchoring at centre-bottom puts the bottom of the icon on the
                        // coordinate.
                        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        // The waypoint name becomes the marker title shown when the marker is
                        // tapped.
                        startMarker.setTitle(wayPoints[i].name)
                        mMapView.getOverlays().add(startMarker)
                    }
                }
                // Redraws the map so the new overlays show right away.
                mMapView.invalidate()
            }
        })
    }


    /**
     * Uses the same mapping as parseWaypoints, applied to route points.
     */
    private fun parseRoutePoints(routePoints: List<RoutePoint>): List<Point> = routePoints.map {
        Point(
            latitude = Latitude(it.latitude.toFloat()),
            longitude = Longitude(it.longitude.toFloat()),
            name = it.name

        )
    }

    // Only the first segment must hold points; later empty segments are skipped
    private fun parseTrackSegments(trackSegments: List<TrackSegment>): List<Point> = ArrayList<Point>().apply {
        // Segments are appended in list order, so segments holding 3 points, none and 2 points
        // give 5 points.
        trackSegments.forEachIndexed{ index, it ->
            val parsedTrackPoints: List<Point>? = it.trackPoints.run {
                if (isEmpty()) {
                    if (index == 0) throw IllegalArgumentException("Track cannot be empty")
                    return@run null
                }
                // Points missing either coordinate are dropped before conversion.
                filter{
                    it.longitude != null && it.latitude != null
                }.map {
                    Point(
                        latitude = Latitude(it.latitude.toFloat()),
                        longitude = Longitude(it.longitude.toFloat()),
                        // Empty when the point has no elevation, so the last one read is reused.
                        altitude = it.elevation?.toString() ?: "",
                    )
                }
            }
            // This branch is also reached when a non-empty first segment loses every point to the
            // filter, and that case throws as well.
            if (parsedTrackPoints.isNullOrEmpty()) {
                if (index == 0) throw IllegalArgumentException("Track cannot be empty")
                return@forEachIndexed
            }
            addAll(parsedTrackPoints)
        }
    }

}
