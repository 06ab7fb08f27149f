/*
 * Renders a chat conversation, choosing for each message either the layout for the current user's
 * own messages or the one for the partner's, by comparing the sender id with the stored current
 * user id. Own messages show the current user's name and avatar. Partner messages show the
 * sender's name and the avatar passed in, falling back to the sender's own. Each row also shows
 * the formatted date and the text, plus the location name when the message carries a latitude.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;

import java.util.List;

public class MessageModelAdapter extends BaseAdapter {

    private Context mContext;
    private List<CustomerMessage> mListMessages;
    private String mUserId, mPartnerAvatar;
    private Customer customer;

    public MessageModelAdapter(Context context, List<CustomerMessage> listMessages, String partnerAvatar) {
        mPartnerAvatar = partnerAvatar;
        mContext = context;
        mListMessages = listMessages;
        // The current user's id and profile are read once, when the adapter is built.
        Settings settings = Settings.getInstance();
        mUserId = settings.getCurrentUserId();
        customer = Settings.getInstance().getCurrentUser();
    }

    @Override
    public int getCount() {
        return mListMessages.size();
    }

    @Override
    public CustomerMessage getItem(int position) {
        return mListMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomerMessage message = getItem(position);

        int layoutResource = 0;
        // getSenderId must not be null here, as equals is called on it.
        boolean myMessage = message.getSenderId().equals(mUserId);
        String avatarUrl = null, senderName = "";

        if (myMessage) {
            layoutResource = R.layout.item_list_question;
            // The own name and avatar are filled only when the message has a sender object;
            // otherwise the name stays empty and the avatar null.
            if (message.getSender() != null) {
                senderName = customer.getName() + " " + customer.getSurname();
                avatarUrl = customer.getAvatarId();
            }

        } else {
            layoutResource = R.layout.item_list_answer;
            if (message.getSender() != null) {
                senderName = message.getSender().getName() + " " + message.getSender().getSurname();
                avatarUrl = mPartnerAvatar;
                // The avatar given to the constructor wins; the sender's avatar id is used only
                // when it is null.
                if (avatarUrl == null) avatarUrl = message.getSender().getAvatarId();
            }
        }

        ViewHolder viewHolder = new ViewHolder();

        // Each call inflates a fresh row and ignores convertView, since the layout depends on who
        // sent the message. For the same reason, the coordinate view never has to be made visible
        // again.
        convertView = LayoutInflater.from(mContext).inflate(layoutResource, parent, false);

        viewHolder.mTxtName = (TextView) convertView.findViewById(R.id.txtName);
        viewHolder.mTxtDate = (TextView) convertView.findViewById(R.id.txtDate);
        viewHolder.mTxtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
        viewHolder.mTxtCoordinate = (TextView) convertView.findViewById(R.id.txtCoordinate);
        viewHolder.mImgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);

        viewHolder.mTxtName.setText(senderName);
        viewHolder.mTxtDate.setText(DataUtil.getDate(mContext, message.getCreateDate()));
        viewHolder.mTxtMessage.setText(message.getMessage());

        AsyncImageLoader.getInstance(mContext).loadCircleImageByUrl(viewHolder.mImgAvatar, avatarUrl);
        
        if (message.getGpsLat() != null) {
            String geoSign = message.getLocationName();
            viewHolder.mTxtCoordinate.setText(geoSign);
        } else {
            viewHolder.mTxtCoordinate.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private static class ViewHolder {

        private TextView mTxtName;
        private TextView mTxtDate;
        private TextView mTxtMessage;
        private TextView mTxtCoordinate;
        private ImageView mImgAvatar;
    }
}
