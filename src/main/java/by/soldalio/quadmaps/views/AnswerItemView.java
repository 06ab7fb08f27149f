/*
 * Message row that lets the parent view bind the message, then fills the name and avatar from the
 * message's receiver, so the row shows who the message was sent to.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;

import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.util.AsyncImageLoader;

public class AnswerItemView extends MessageItemView implements AdjustableModelView<CustomerMessage> {

    public AnswerItemView(Context context) {
        super(context);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setModel(CustomerMessage model) {
        super.setModel(model);
        // Runs after super.setModel, so if the parent also fills mTxtName or mImgAvatar, the
        // receiver's data replaces it.
        mTxtName.setText(model.getReceiver().getName() + " " + model.getReceiver().getSurname());
        AsyncImageLoader.getInstance(getContext()).loadCircleImageByUrl(mImgAvatar, model.getReceiver().getAvatarId());
    }

}
