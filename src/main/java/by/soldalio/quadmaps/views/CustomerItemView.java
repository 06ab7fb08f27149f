/*
 * List row that shows one customer's rating entry: position, full name, location, score, avatar
 * and an online dot. The views are looked up in onFinishInflate, so setModel must be called only
 * on an inflated row. Every constructor refreshes the shared static userId from Settings, which
 * setModel uses to always mark the current user's own row as online.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.util.AsyncImageLoader;

public class CustomerItemView extends RelativeLayout implements AdjustableModelView<CustomerLink> {

    private static final String EMPTY_POSITION = "-";
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long MAX_ONLINE_UPDATE_TIME = 2 * 60 * 1000;

    private TextView mTxtId;
    private TextView mTxtName;
    private TextView mTxtCountry;
    private TextView mTxtTotal;
    private ImageView mImgAvatar;

    private CustomerLink mModel;

    /**
     * Static, so all rows share it and each new row overwrites it.
     */
    private static String userId;

    public CustomerItemView(Context context) {
        super(context);
        userId = Settings.getInstance().getCurrentUserId();
    }

    public CustomerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userId = Settings.getInstance().getCurrentUserId();
    }

    public CustomerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userId = Settings.getInstance().getCurrentUserId();
    }

    @Override
    public void setModel(CustomerLink model) {
        mModel = model;

        mTxtId.setText(getPositionDescription(model.getRating().getPosition()));
        mTxtName.setText(model.getName() + " " + model.getSurname());
        if (model.getCountry() != null && model.getCity() != null) {
            String text = model.getCountry() + ", " + model.getCity();
            // An empty country with a city such as "Oslo" gives ", Oslo", trimmed here to "Oslo";
            // an empty city leaves the trailing ", ".
            if (text.startsWith(", ")) {
                text = text.replaceFirst(", ", "");
            }
            mTxtCountry.setText(text);
        } else
            mTxtCountry.setText("");

        long score = model.getRating().getScore();
        mTxtTotal.setText(String.valueOf(score));
        AsyncImageLoader.getInstance(getContext()).loadCircleImageByUrl(mImgAvatar, model.getAvatarId());

        // A customer seen within the last 120000 ms counts as online; for example, 90 s ago shows
        // the active dot and 3 min ago the disabled one.
        if (System.currentTimeMillis() - model.getLastOnline() < MAX_ONLINE_UPDATE_TIME) {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens, 0, 0, 0);
        } else {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens_disable, 0, 0, 0);
        }
        // The current user always shows the active dot, overriding the check above.
        if(mModel.getId().equals(userId)){
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens,0,0,0);
        }
    }

    /**
     * Only ranks 1 to 99 are shown; 0, negative values and 100 or more give "-".
     */
    protected String getPositionDescription(long position) {
        if (position > 0 && position < 100) {
            return String.valueOf(position);
        } else {
            return EMPTY_POSITION;
        }
    }

    @Override
    public CustomerLink getModel() {
        return mModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTxtId = findViewById(R.id.txtId);
        mTxtName = findViewById(R.id.txtName);
        mTxtCountry = findViewById(R.id.txtCity);
        mTxtTotal = findViewById(R.id.txtTotal);
        mImgAvatar = findViewById(R.id.imgAvatar);
    }

}
