/*
 * Lists chat dialogs, one ChatMessagesBundle per row, and highlights dialogs that still have
 * unread messages.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.views.DialogChatItemView;

import java.util.List;

public class DialogChatModelAdapter extends AdjustableModelAdapter<ChatMessagesBundle> {

    public DialogChatModelAdapter(Context context, List<ChatMessagesBundle> messageBundles) {
        super(context, messageBundles, R.layout.item_list_dialog);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses or inflates the row and sets its model.
        View view = super.getView(position, convertView, parent);
        ChatMessagesBundle model = getItem(position);
        // The dialog row layout's root must be a DialogChatItemView for this cast to succeed.
        DialogChatItemView modelView = (DialogChatItemView) super.getView(position, convertView, parent);

        modelView.setModel(model);

        // A read dialog gets the row's own (no) background back, as a recycled row may show the
        // unread colour.
        if (model.getUnreadCount() > 0) {
            // A count above zero, for example 1, gets the unread colour; a count of zero or below
            // clears the background.
            view.setBackgroundColor(getContext().getResources().getColor(R.color.background_dialog_unread));
        } else {
            view.setBackground(null);
        }

        return view;
    }
}
