/*
 * Customer row like the rating row, with a checkbox that adds the customer to or removes them from
 * the selection held in Settings. Checking puts the id into the id list and the model into the
 * model list, posts an UpdateUserEvent on the EventBus and saves Settings. Unchecking removes both
 * entries and posts the event with false. The checkbox is disabled when the model comes from the
 * edit screen.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.UpdateUserEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.util.AsyncImageLoader;

import de.greenrobot.event.EventBus;

public class CustomerSelectionItemView extends RelativeLayout implements AdjustableModelView<CustomerLink> {

    private static final String EMPTY_POSITION = "-";
    /**
     * Two minutes: 120000 ms.
     */
    private static final long MAX_ONLINE_UPDATE_TIME = 2 * 60 * 1000;

    private TextView mTxtId;
    private TextView mTxtName;
    private TextView mTxtCountry;
    private TextView mTxtTotal;
    private ImageView mImgAvatar;
    private CheckBox mChkUser;

    private CustomerLink mModel;

    /**
     * Static, so all rows share it and each new row overwrites it.
     */
    private static String userId;

    public CustomerSelectionItemView(Context context) {
        super(context);
        userId = Settings.getInstance().getCurrentUserId();
    }

    public CustomerSelectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userId = Settings.getInstance().getCurrentUserId();
    }

    public CustomerSelectionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userId = Settings.getInstance().getCurrentUserId();
    }

    @Override
    public void setModel(CustomerLink model) {
        // Assigned before setChecked so that a listener call triggered by binding acts on this
        // model, not the previous one.
        mModel = model;

        // setChecked fires the listener from onFinishInflate when the state changes, so binding a
        // reused row can itself add or remove the customer, post an event and save.
        mChkUser.setChecked(model.getSelected());
        if(model.getFromEditScreen()){
            // A disabled row still shows its state but the user cannot toggle it.
            mChkUser.setEnabled(false);
        }else{
            mChkUser.setEnabled(true);
        }
        mTxtId.setText(getPositionDescription(model.getRating().getPosition()));
        mTxtName.setText(model.getName() + " " + model.getSurname());
        if (model.getCountry() != null && model.getCity() != null) {
            String text = model.getCountry() + ", " + model.getCity();
            // An empty country with a city such as "Oslo" gives ", Oslo", trimmed to "Oslo".
            if (text.startsWith(", ")) {
                text = text.replaceFirst(", ", "");
            }
            mTxtCountry.setText(text);
        } else
            mTxtCountry.setText("");

        long score = model.getRating().getScore();
        mTxtTotal.setText(String.valueOf(score));
        AsyncImageLoader.getInstance(getContext()).loadCircleImageByUrl(mImgAvatar, model.getAvatarId());

        // A customer seen within the last 120000 ms counts as online.
        if (System.currentTimeMillis() - model.getLastOnline() < MAX_ONLINE_UPDATE_TIME) {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens, 0, 0, 0);
        } else {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens_disable, 0, 0, 0);
        }
        // The current user always shows the active dot.
        if (mModel.getId().equals(userId)) {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens, 0, 0, 0);
        }
    }

    /**
     * Only ranks 1 to 99 are shown; anything else gives "-".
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
        mChkUser = findViewById(R.id.chkUser);
        mChkUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The model's flag follows the box, so a rebound row restores it through setModel.
                mModel.setSelected(b);
                if (b) {
                    // The id list guards against duplicates, and the model is added only together
                    // with its id, so checking a customer who is already listed posts nothing.
                    if (!Settings.getInstance().getCustomerLinkList().contains(mModel.getId())) {
                        Settings.getInstance().getCustomerLinkList().add(mModel.getId());
                        Settings.getInstance().getCustomerLinkArray().add(mModel);
                        EventBus.getDefault().post(new UpdateUserEvent(mModel, true));
                    }
                } else {
                    // Removes and posts even when the customer was not listed; List.remove on the
                    // model list matches by equals.
                    Settings.getInstance().getCustomerLinkList().remove(mModel.getId());
                    Settings.getInstance().getCustomerLinkArray().remove(mModel);
                    EventBus.getDefault().post(new UpdateUserEvent(mModel, false));
                }
                // Saved on every change, including changes triggered by setModel.
                Settings.getInstance().save();
            }
        });
    }

}
