/*
 * Row for a track access request. Each constructor inflates the layout and finds the child views.
 * setModel fills in the requester's full name and circular avatar, then shows or hides the accept
 * and decline buttons according to the request's status.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.TrackRequest;
import by.soldalio.quadmaps.util.AsyncImageLoader;

/**
 * Access request row: the requester's avatar and name with accept and decline buttons; the button
 * of the status the request already has is hidden.
 */
public class MyTrackRequestItemView extends RelativeLayout implements AdjustableModelView<TrackRequest> {

    /**
     * These are public so code outside the row can reach the buttons, for example to attach click
     * handlers.
     */
    public TextView mAcceptTextView;
    public TextView mRejectTextView;

    private TextView mTxtName;
    private ImageView mImgAvatar;

    private TrackRequest mModel;

    public MyTrackRequestItemView(Context context) {
        super(context);
        init();
    }

    public MyTrackRequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTrackRequestItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setModel(TrackRequest model) {
        mModel = model;
        // A null name or surname is printed as the text "null", because string concatenation does
        // not skip it.
        mTxtName.setText(model.getName() + " " + model.getSurname());
        AsyncImageLoader.getInstance(getContext()).loadCircleImageByUrl(mImgAvatar, model.getAvatarId());
        // Each button hides only for its own status: ACCEPTED hides accept and DECLINED hides
        // decline. PENDING, null or any other value shows both buttons.
        mAcceptTextView.setVisibility("ACCEPTED".equals(model.getAccessStatus()) ? View.GONE : View.VISIBLE);
        mRejectTextView.setVisibility("DECLINED".equals(model.getAccessStatus()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public TrackRequest getModel() {
        return mModel;
    }

    private void init() {
        inflate(getContext(), R.layout.view_my_track_request_item, this);
        mTxtName = findViewById(R.id.txtName);
        mImgAvatar = findViewById(R.id.imgAvatar);
        mAcceptTextView = findViewById(R.id.txtAccept);
        mRejectTextView = findViewById(R.id.txtReject);
    }

}
