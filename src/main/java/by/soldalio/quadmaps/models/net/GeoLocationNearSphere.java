/*
 * Describes a lat/lng rectangle by its bottom-left and top-right corners plus a type string,
 * filled either through setters or in one step from a RectF.
 */
package by.soldalio.quadmaps.models.net;

import android.graphics.RectF;

import com.google.gson.annotations.Expose;

public class GeoLocationNearSphere
{

    // ------------------------------------------------------------------------------------------

    @Expose
    private  double  bottomLeftLat;
    @Expose
    private  double  bottomLeftLng;
    @Expose
    private  double  topRightLat;
    @Expose
    private  double  topRightLng;
    @Expose
    private  String type;

    // ------------------------------------------------------------------------------------------

    public GeoLocationNearSphere() {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public String getTypes () {
        // getTypes and setTypes read and write the same field as getType and setType.
        return type;
    }

    public void setTypes ( String type ) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getBottomLeftLng() {
        return bottomLeftLng;
    }

    public void setBottomLeftLng( double bottomLeftLng ) {
        this.bottomLeftLng = bottomLeftLng;
    }

    public double getBottomLeftLat() {
        return bottomLeftLat;
    }

    public void setBottomLeftLat( double bottomLeftLat ) {
        this.bottomLeftLat = bottomLeftLat;
    }

    public double getTopRightLng() {
        return topRightLng;
    }

    public void setTopRightLng( double topRightLng ) {
        this.topRightLng = topRightLng;
    }

    public double getTopRightLat() {
        return topRightLat;
    }

    public void setTopRightLat( double topRightLat ) {
        this.topRightLat = topRightLat;
    }

    /**
     * Maps a RectF whose x axis is longitude and whose y axis is latitude: bottom and left give
     * the first corner, top and right the second. For left 10, top 50, right 12, bottom 48 the
     * result is (48, 10) to (50, 12). Values are widened from float, so they keep only float
     * precision.
     */
    public void setBounds( RectF bounds ){
        bottomLeftLat = bounds.bottom;
        bottomLeftLng = bounds.left;
        topRightLat   = bounds.top;
        topRightLng   = bounds.right;
    }

    // ------------------------------------------------------------------------------------------
}
