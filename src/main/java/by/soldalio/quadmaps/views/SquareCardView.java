/*
 * Square card that shows a Place in a grid. Each constructor inflates the card layout. setModel
 * writes the description and the favourites and visitors counts, starts the photo load and sets a
 * sync status mark, while onMeasure keeps the card square.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.util.AsyncImageLoader;

/**
 * Square place card for the grids: photo, description, counts and a mark for an unsent draft.
 */
public class SquareCardView extends CardView implements AdjustableModelView<Place> {

    private ImageView mImgAvatar;
    private ImageView mImgStatus;
    private TextView mTxtDescription;
    private TextView mTxtCount;

    private Place mModel;

    public SquareCardView(Context context) {
        super(context);
        init();
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setModel(Place model) {
        mModel = model;
        mTxtDescription.setText(model.getDescription());
        // Favourites and visitors are passed, in that order, as the format arguments of the
        // resource string.
        mTxtCount.setText(getContext().getString(R.string.view_place_counts,
                model.getFavoritesCount(), model.getVisitorsCount()));
        AsyncImageLoader.getInstance(getContext()).loadImagePlaceCustomer(mImgAvatar, model.getPictureId());

        PlaceAddFormDB.PlaceStatus status = model.getPlaceStatus();
        // The mark is hidden only for SENT; any other status, null included, shows it.
        mImgStatus.setVisibility(status == PlaceAddFormDB.PlaceStatus.SENT ? View.GONE : View.VISIBLE);
        // ERROR gets the failure icon. Every other status gets the sync icon, including SENT,
        // where the mark is hidden anyway.
        mImgStatus.setImageResource(status == PlaceAddFormDB.PlaceStatus.ERROR
                ? R.drawable.ic_status_place_sync_fail : R.drawable.ic_status_place_sync);
    }

    @Override
    public Place getModel() {
        return mModel;
    }

    /**
     * The width spec is passed as the height spec too. With an exact width of 300 px, the card
     * measures 300 by 300 whatever height its parent offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init() {
        inflate(getContext(), R.layout.view_square_card, this);
        mImgAvatar = findViewById(R.id.imgAvatar);
        mImgStatus = findViewById(R.id.imgStatus);
        mTxtDescription = findViewById(R.id.txtDescription);
        mTxtCount = findViewById(R.id.txtCount);
    }

}
