/*
 * Row in the dialog list that shows the chat partner, the last message text, a formatted date and
 * an online or block marker. A bundle with status 1 shows the block icon and hides the message
 * text; otherwise the online dot depends on the partner's last-online time. The background colour
 * marks bundles that have unread messages.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;

public class DialogChatItemView extends RelativeLayout implements AdjustableModelView<ChatMessagesBundle> {

    /**
     * One minute, half the window the customer rows use.
     */
    private static final long MAX_ONLINE_UPDATE_TIME = 60000;

    private TextView mTxtName;
    private TextView mTxtMessage;
    private TextView mTxtDate;
    private ImageView mImgAvatar;

    private ChatMessagesBundle mModel;

    public DialogChatItemView(Context context) {
        super(context);
    }

    public DialogChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setModel(ChatMessagesBundle model) {
        mModel = model;

        CustomerLink customer = model.getChatPartner();
        // With no partner, the name and avatar keep whatever this row showed before.
        if (customer != null) {
            mTxtName.setText(customer.getName() + " " + customer.getSurname());
        }

        mTxtMessage.setText(model.getLastMessageText());

        long date = model.getCreationDate();
        String timeString = DataUtil.getDate(getContext(), date);
        mTxtDate.setText(timeString);

        if (customer != null) {
            AsyncImageLoader.getInstance(getContext()).loadCircleImageByUrl(mImgAvatar, customer.getAvatarId());
        }

        long currentTime = System.currentTimeMillis();
        // No partner or no last-online time counts as 0, so currentTime - 0 is far above 60000 and
        // the dot is disabled.
        long lastOnline = 0;
        if (customer != null && customer.getLastOnline() != null) {
            lastOnline = customer.getLastOnline();
        }
        // Status 1 takes priority over the online check.
        if (model.getStatus() == 1) {
            mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_small, 0, 0, 0);
            // INVISIBLE hides the text but keeps its space in the layout; the else branch restores
            // VISIBLE for reused rows.
            mTxtMessage.setVisibility(View.INVISIBLE);
        } else {
            if (currentTime - lastOnline < MAX_ONLINE_UPDATE_TIME) {
                mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens, 0, 0, 0);
            } else {
                mTxtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_lens_disable, 0, 0, 0);
            }
            mTxtMessage.setVisibility(View.VISIBLE);
        }

        // Any unread count above zero selects the unread background; zero or less uses black_gray.
        if (mModel.getUnreadCount() > 0) {
            setBackgroundColor(getContext().getResources().getColor(R.color.background_dialog_unread));
        } else {
            setBackgroundColor(getContext().getResources().getColor(R.color.black_gray));
        }
    }

    @Override
    public ChatMessagesBundle getModel() {
        return mModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTxtName = findViewById(R.id.txtName);
        mTxtMessage = findViewById(R.id.txtMessage);
        mTxtDate = findViewById(R.id.txtDate);
        mImgAvatar = findViewById(R.id.imgAvatar);
    }

}
