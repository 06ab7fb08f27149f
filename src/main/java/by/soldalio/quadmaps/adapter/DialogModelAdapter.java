/*
 * Lists chat dialogs for a swipe-to-delete list with undo. Besides the normal rows, it supplies
 * the undo row, the button that cancels a delete, and which positions may be deleted.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.views.DialogChatItemView;

import java.util.List;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

public class DialogModelAdapter extends AdjustableModelAdapter<ChatMessagesBundle> implements UndoAdapter, SwipeDeleteAdapter {

    private View undoView;

    public DialogModelAdapter(Context context, List<ChatMessagesBundle> messageBundles) {
        super(context, messageBundles, R.layout.item_list_dialog);

    }

    @Override
    public View getUndoView(int i, View view, ViewGroup viewGroup) {
        // A passed-in view is reused; otherwise the undo layout is inflated. Its stub
        // DialogChatItemView is then filled with the dialog at that position.
        this.undoView = view;
        if (undoView == null) {
            undoView = View.inflate(getContext(), R.layout.fragment_item_undo_dialog_view, null);
        }
        ChatMessagesBundle chatBundle = getItem(i);
        DialogChatItemView chatItemView = undoView.findViewById(R.id.stubLot);
        chatItemView.setModel(chatBundle);

        return undoView;
    }

    @Override
    public View getUndoClickView(View view) {
        return view.findViewById(R.id.btnCancel);
    }

    @Override
    public boolean isEnabledDelete(int i) {
        // Only positions inside the list can be deleted; with 3 dialogs, index 2 is allowed and
        // index 3 is not.
        return i < getCount();
    }
}
