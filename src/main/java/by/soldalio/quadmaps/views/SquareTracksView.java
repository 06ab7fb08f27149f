/*
 * Square tile for a Tracks item. Each constructor inflates the tile layout. setModel fills in the
 * name, an info line, the average rating and a public or private icon, then starts the picture
 * load, while onMeasure keeps the tile square.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.util.AsyncImageLoader;

/**
 * Square track tile: picture, name, distance and complexity, average rating, public or private mark.
 */
public class SquareTracksView extends CardView implements AdjustableModelView<Tracks> {

    private ImageView mImgAvatar;
    private ImageView mImgAccess;
    private TextView mTxtTrackName;
    private TextView mTxtInfo;
    private TextView mTxtRating;

    private Tracks mModel;

    public SquareTracksView(Context context) {
        super(context);
        init();
    }

    public SquareTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareTracksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setModel(Tracks model) {
        mModel = model;
        mTxtTrackName.setText(model.getTrackName());
        // Without a complexity, only the distance is shown, through a one-argument string. With a
        // complexity, distance and complexity fill a two-argument string in that order.
        mTxtInfo.setText(model.getTrackComplexity() == null ? getContext().getString(R.string.view_track_distance, model.getDistance())
                : getContext().getString(R.string.view_track_info, model.getDistance(), model.getTrackComplexity()));
        // A missing rating object leaves the rating text empty. Otherwise the average is printed
        // with String.valueOf, with no further formatting.
        mTxtRating.setText(model.getTrackRating() != null ? String.valueOf(model.getTrackRating().getAvgRating()) : "");
        // Only an explicit false shows the private icon; both true and null show the public one.
        mImgAccess.setImageResource(Boolean.FALSE.equals(model.getPublic()) ? R.drawable.ic_private_track : R.drawable.ic_public_track);
        AsyncImageLoader.getInstance(getContext()).loadImageTracksCustomer(mImgAvatar, model.getTrackImagePath());
    }

    @Override
    public Tracks getModel() {
        return mModel;
    }

    /**
     * The width spec is used for both dimensions, so a column 240 px wide yields a tile of 240 by
     * 240.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init() {
        inflate(getContext(), R.layout.view_square_tracks, this);
        mImgAvatar = findViewById(R.id.imgAvatar);
        mImgAccess = findViewById(R.id.imgAccess);
        mTxtTrackName = findViewById(R.id.txtTrackName);
        mTxtInfo = findViewById(R.id.txtInfoText);
        mTxtRating = findViewById(R.id.txtRating);
    }

}
