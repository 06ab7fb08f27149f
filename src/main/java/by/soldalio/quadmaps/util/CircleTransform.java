package by.soldalio.quadmaps.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = BitmapUtil.cropCircle(source);
        // Picasso expects the source to be recycled when transform returns a different bitmap, as
        // here.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
