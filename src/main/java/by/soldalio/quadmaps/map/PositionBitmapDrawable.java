package by.soldalio.quadmaps.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Position bitmap drawable
 */
public class PositionBitmapDrawable extends BitmapDrawable {

    /**
     * Fraction of the icon's side margin used, halved, as its offset from the top.
     */
    protected static final float ICON_TOP_OFFSET_FACTOR = 0.3f;
    /**
     * Optional overlay drawn centred above the pin; null means nothing is drawn.
     */
    protected Bitmap mIconBitmap;
    protected Bitmap mStatusIconBitmap;
    /**
     * Reused each draw so drawing does not allocate a Rect per frame.
     */
    protected Rect mTempRect = new Rect();
    /**
     * Custom user tag
     */
    protected Object mTag;

    /**
     * Position bitmap drawable
     *
     * @param res    Resource
     * @param bitmap Bitmap
     */
    public PositionBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.mIconBitmap = iconBitmap;

    }

    public void setStatusIconBitmap(Bitmap statusIconBitmap) {
        this.mStatusIconBitmap = statusIconBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Overlay x offset centres it on the base bitmap; for a base 40 wide and icon 20 wide,
        // originX is 10.
        float w = getBitmap().getWidth();
        float w2 = mIconBitmap != null ? mIconBitmap.getWidth() : 0;
        float originX = (w - w2) / 2;
        mTempRect.set(getBounds());
        // Recycled bitmaps are skipped, since avatars may be recycled by the cluster cleanup while
        // still referenced here.
        if (mIconBitmap != null && !mIconBitmap.isRecycled()){
            // The y offset is originX times 0.3 halved, so originX 10 puts the icon 1.5 px below
            // the top.
            canvas.drawBitmap(mIconBitmap, (mTempRect.left + originX), (mTempRect.top + originX * ICON_TOP_OFFSET_FACTOR / 2), getPaint());
        }
        if (mStatusIconBitmap != null && !mStatusIconBitmap.isRecycled()){
            canvas.drawBitmap(mStatusIconBitmap, (mTempRect.left + originX), (mTempRect.top + originX * ICON_TOP_OFFSET_FACTOR / 2), getPaint());
        }
    }

    /**
     * Gets the custom user tag
     *
     * @return User tag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Sets a user tag
     *
     * @param tag User tag
     */
    public void setTag(Object tag) {
        mTag = tag;
    }
}
