/*
 * Uses the shoelace formula. polygonArea sums the cross products of consecutive vertices, wrapping
 * from the last vertex to the first. centroid sums the same cross terms weighted by coordinate
 * sums and divides by six times that signed area.
 */
package by.soldalio.quadmaps.fragments.tracks;

import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Calculates the centroid of a polygon given by its points, using longitude and latitude as plane
 * coordinates.
 */

public class PolygonCentroid {

  private final List<GeoPoint> points;
  private final int pointsSize;

  public PolygonCentroid(final List<GeoPoint> points) {
    this.points = points;
    pointsSize = points.size();
  }

  protected double polygonArea() {
    double a = 0;
    for (int i = 0; i < pointsSize; i++) {
      final int j = (i + 1) % pointsSize;
      a += points.get(i).getLongitude() * points.get(j).getLatitude();
      a -= points.get(j).getLongitude() * points.get(i).getLatitude();
    }
    // Signed result. For the square (0,0),(1,0),(1,1),(0,1) in lon/lat, the terms are 0, 1, 1 and
    // 0, which gives 0.5 × 2 = 1; a clockwise order gives −1.
    return a * 0.5;
  }

  public GeoPoint centroid() {
    double cx = 0;
    double cy = 0;
    for (int i = 0; i < pointsSize; i++) {
      final int j = (i + 1) % pointsSize;
      final double a = points.get(i).getLongitude() * points.get(j).getLatitude();
      final double b = points.get(j).getLongitude() * points.get(i).getLatitude();
      cx += (points.get(i).getLongitude() + points.get(j).getLongitude()) * (a - b);
      cy += (points.get(i).getLatitude() + points.get(j).getLatitude()) * (a - b);
    }

    // A zero area (empty list, fewer than three points or all on a line) makes this factor
    // infinite, so the returned point is not finite.
    final double area_factor = 1 / (6 * polygonArea());

    // GeoPoint takes latitude first, hence cy before cx; the unit square gives cx = cy = 3 and a
    // factor of 1/6, so the centroid is (0.5, 0.5).
    return new GeoPoint(cy * area_factor, cx * area_factor);
  }
}
