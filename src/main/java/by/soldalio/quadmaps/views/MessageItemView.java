/*
 * Abstract chat row that binds a CustomerMessage's date, text and location name into child views.
 * Those views are looked up in onFinishInflate, so inflation must finish before setModel is
 * called. Subclasses get the name and avatar views as protected fields and fill them themselves.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.util.DataUtil;

/**
 * Base of the chat message rows: date, text and location line; subclasses fill the name and avatar.
 */
public abstract class MessageItemView extends RelativeLayout implements AdjustableModelView<CustomerMessage> {

    /**
     * These are assigned only in onFinishInflate and stay null until the layout has been inflated,
     * which setModel relies on.
     */
    protected TextView mTxtName;
    protected TextView mTxtDate;
    protected TextView mTxtMessage;
    protected TextView mTxtCoordinate;
    protected ImageView mImgAvatar;

    private CustomerMessage mModel;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setModel(CustomerMessage model) {
        mModel = model;
        mTxtDate.setText(DataUtil.getDate(getContext(), model.getCreateDate()));
        mTxtMessage.setText(model.getMessage());
        mTxtCoordinate.setText(model.getLocationName());
        // The location line shows only when the message has a latitude. A null getGpsLat() hides
        // it even if a location name is set.
        mTxtCoordinate.setVisibility(model.getGpsLat() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public CustomerMessage getModel() {
        return mModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTxtName = findViewById(R.id.txtName);
        mTxtDate = findViewById(R.id.txtDate);
        mTxtMessage = findViewById(R.id.txtMessage);
        mTxtCoordinate = findViewById(R.id.txtCoordinate);
        mImgAvatar = findViewById(R.id.imgAvatar);
    }

}
