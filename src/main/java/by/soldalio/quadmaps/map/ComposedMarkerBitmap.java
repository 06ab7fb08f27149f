/*
 * Draws an icon bitmap once, in the constructor, onto a mutable copy of a base bitmap, and hands
 * the result out as a bitmap or a drawable; the base passed in is never drawn on.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Marker bitmap composed once from a base bitmap and an icon centred near its top.
 */
public class ComposedMarkerBitmap {

    protected static final float ICON_TOP_OFFSET_FACTOR = 0.5f;
    private Bitmap finalBitmap;
    private Canvas mCanvas;


    protected Bitmap mIconBitmap;
    protected Bitmap mStatusIconBitmap;
    Context mContext;

    public ComposedMarkerBitmap(Context mContext, Bitmap statusIconBitmap, Bitmap iconBitmap) {
        this.mContext = mContext;
        this.mStatusIconBitmap = statusIconBitmap;
        this.mIconBitmap = iconBitmap;
        init();
    }

    public void init(){
        Bitmap bmp = mStatusIconBitmap.copy(mStatusIconBitmap.getConfig(), true);
        mCanvas = new Canvas(bmp);
        // This margin centres the icon horizontally and also sets the top offset: a base 100 px
        // wide and an icon 60 px wide give originX 20, so the icon lands at (20, 5), since 20 *
        // 0.5 / 2 = 5.
        float originX = (mStatusIconBitmap.getWidth() - mIconBitmap.getWidth()) / 2.0f;
        mCanvas.drawBitmap(mIconBitmap, (originX), (originX * ICON_TOP_OFFSET_FACTOR / 2), new Paint());
        finalBitmap = bmp;
    }

    public Bitmap getBitmap(){
        if (finalBitmap == null) {
            finalBitmap = mStatusIconBitmap;
        }
        return finalBitmap;
    }

    public Drawable getDrawable(){
        if (finalBitmap == null) {
            finalBitmap = mStatusIconBitmap;
        }
        return new BitmapDrawable(mContext.getResources(), finalBitmap);
    }
}
