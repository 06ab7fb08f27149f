/*
 * Shows the user's chat dialogs in a swipe-to-delete list, filled first from the local database
 * and then refreshed from the network in pages. Every network load goes through
 * loadCountUnreadMessage: mPerformedOperation is set first, and when the unread-count task
 * succeeds, onCountUnreadMessageSuccess reads it to choose a first load, next page, reload or full
 * update, so a later request overwrites one not yet run. mProcessUpdate and mAvailableMore gate
 * page requests, while removedPosition and cachedRemovedPosition track the row waiting on undo. A
 * timer asks for an update each minute, and MessageDialogEvent posts patch unread counts or force
 * a reload.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.DialogModelAdapter;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.events.MessageDialogEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.db.ChatMessageBundleDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.ChatDeleteTask;
import by.soldalio.quadmaps.tasks.ChatDialogTask;
import by.soldalio.quadmaps.tasks.CoutUnreadMessageTask;
import by.soldalio.quadmaps.views.DisableItemDynamicListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

public class DialogChatListFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Delay in milliseconds between timer-driven UPDATE loads, passed to Timer.schedule in
     * startUpdateList.
     */
    protected static final long TIME_UPDATE = 1000 * 60;

    protected DisableItemDynamicListView mListDialogChat;
    protected PopupWindow mPopupWindow;

    /**
     * Adapter position of the row whose undo bar is showing, or -1 for none. Set in onUndoShown,
     * cleared by onUndo, and committed as a delete when another undo appears or when scrChat runs.
     */
    private int removedPosition = -1;
    /**
     * Position received by onDismiss and kept for simplDismiss to delete; -1 means nothing to
     * delete.
     */
    private int cachedRemovedPosition = -1;

    /**
     * The rows the adapter shows. It is never replaced, only cleared, filled, trimmed or set in
     * place before each notifyDataSetChanged.
     */
    protected List<ChatMessagesBundle> mChatDialog;
    protected DialogModelAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeLayout;

    /**
     * Which load onCountUnreadMessageSuccess starts next; written just before each
     * loadCountUnreadMessage call.
     */
    private PERFORMED_OPERATION mPerformedOperation;

    private SimpleSwipeUndoAdapter mSimpleSwipeUndoAdapter;

    private ChatDeleteTask mChatDeleteTask;
    private ChatDialogTask mChatDialogTask;
    private CoutUnreadMessageTask mCoutUnreadMessageTask;

    /**
     * Becomes false once a page comes back empty, and blocks loadNextPage until reloadContent or
     * updateContent sets it true again.
     */
    protected boolean mAvailableMore = true;
    /**
     * True while a ChatDialogTask is running. It blocks loadNextPage and the scroll-to-bottom
     * load, and is cleared on both success and failure.
     */
    protected boolean mProcessUpdate = false;

    private enum PERFORMED_OPERATION {RELOAD, UPDATE, FIRST_LOAD, NEXT_LOAD};

    protected static final int FIRST_PAGE = 0;
    protected static final int PAGE_SIZE = 20;
    /**
     * Index of the next page to request, advanced by onGetChatDialogListSuccess.
     */
    protected int mCurrentPage = FIRST_PAGE;
    /**
     * True while the list is moving, so reaching the bottom asks for more rows only during a real
     * scroll.
     */
    protected boolean mScrollPerformed = false;

    private Settings settings;

    private Timer mTimer;
    private Handler mUiHandler;

    /**
     * new Handler() binds to the looper of the thread running this constructor. This first Timer
     * is cancelled and replaced by startUpdateList.
     */
    public DialogChatListFragment() {
        mChatDialog = new ArrayList<>();
        mUiHandler = new Handler();
        mTimer = new Timer();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog_chat_list;
    }

    @Override
    protected void mapViews(View mContainer) {
        initLocale();
        mListDialogChat = mContainer.findViewById(R.id.lvChatDialog);
        mSwipeLayout = mContainer.findViewById(R.id.swipe_container);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getTitleName());
        initSwipeLayout();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    @Override
    protected void initActions() {
        settings = Settings.getInstance();
        loadContentDb();
        mAdapter = new DialogModelAdapter(getActivity(), mChatDialog);
        initSimpleSwipe();
        initListAdapter();
        mSimpleSwipeUndoAdapter.setAbsListView(mListDialogChat);
        mListDialogChat.setAdapter(mSimpleSwipeUndoAdapter);
        mListDialogChat.enableSwipeToDismiss();
        mPerformedOperation = PERFORMED_OPERATION.FIRST_LOAD;
        loadCountUnreadMessage();
        startUpdateList();
        settings.restore();
        if (!settings.isHelpChat()) {
            showPopupWindow();
        }
    }

    private void initSimpleSwipe() {
        mSimpleSwipeUndoAdapter = new SimpleSwipeUndoAdapter(mAdapter, getActivity(),
                new OnDismissCallback() {
                    @Override
                    public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions) {
                        simplDismiss();
                    }
                }) {
            @Override
            public void onUndoShown(View undoView, final int position) {
                // Showing a second undo bar first dismisses the earlier pending row, so at most
                // one row waits on undo.
                if (removedPosition != -1) {
                    dismiss(removedPosition);
                }
                removedPosition = position;
                super.onUndoShown(undoView, position);
            }

            @Override
            public void onUndo(View view, int position) {
                removedPosition = -1;
                super.onUndo(view, position);
            }

            @Override
            public void onDismiss(View dismissView, int dismissPosition) {
                cachedRemovedPosition = dismissPosition;
                super.onDismiss(dismissView, dismissPosition);
            }
        };
    }

    /**
     * Deletes the row recorded by onDismiss through deleteDialog, which starts the server delete
     * and removes it from the list, then shifts or clears the pending undo position.
     */
    public void simplDismiss() {
        // -1 means no dismiss is recorded, for example after scrChat has already deleted the
        // pending row itself.
        if (cachedRemovedPosition == -1) {
            return;
        }
        deleteDialog(mChatDialog.get(cachedRemovedPosition));
        // The committed row was the pending undo row, so no undo may still point at it. A pending
        // row below the committed one moves up one place.
        if (removedPosition == cachedRemovedPosition) {
            removedPosition = -1;
        } else if (removedPosition > cachedRemovedPosition) {
            // Example: committing row 2 while row 5 waits on undo leaves the pending row at 4.
            removedPosition--;
        }
        cachedRemovedPosition = -1;
    }

    private void initListAdapter() {
        mListDialogChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mScrollPerformed = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // With no pending row, removedPosition is -1 and the first test always passes. A
                // pending row counts as visible from firstVisibleItem to firstVisibleItem +
                // visibleItemCount inclusive: with first 0 and count 10, a pending row 10 still
                // blocks scrChat, while row 11 lets it run.
                if (isNetworkConnection() && ((removedPosition < firstVisibleItem)
                        || (removedPosition > firstVisibleItem + visibleItemCount))) {
                    scrChat(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        mListDialogChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                selecChat(position);
            }
        });
    }

    /**
     * Takes partner id, name plus space plus surname, avatar id and a blocked flag (status 1) from
     * the tapped row and opens DialogChatFragment with them under these keys.
     */
    public void selecChat(int position) {
        String partnerId = mChatDialog.get(position).getChatPartnerId();
        String partnerName = mChatDialog.get(position).getChatPartner().getName() + " "
                + mChatDialog.get(position).getChatPartner().getSurname();
        String partnerAvatar = mChatDialog.get(position).getChatPartner().getAvatarId();
        boolean blockStatus = mChatDialog.get(position).getStatus() == 1;
        Bundle bundle = new Bundle();
        bundle.putString("partnerId", partnerId);
        bundle.putString("partnerName", partnerName);
        bundle.putString("partnerAvatar", partnerAvatar);
        bundle.putBoolean("blockStatus", blockStatus);
        mNavigationHandler.openFragment(DialogChatFragment.class, true, bundle);
    }

    /**
     * Commits the pending undo row right away and clears cachedRemovedPosition, so simplDismiss
     * cannot delete it again. The size check skips a position the list no longer holds.
     */
    public void scrChat(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((removedPosition != -1) && (removedPosition < mChatDialog.size())) {
            cachedRemovedPosition = -1;
            deleteDialog(mChatDialog.get(removedPosition));
        }
        removedPosition = -1;
        // At the bottom, for example first 15 + count 5 == total 20, the next page is requested
        // through the count task, but only when no page load is running and the user is scrolling.
        if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                && !mProcessUpdate && mScrollPerformed) {
            mPerformedOperation = PERFORMED_OPERATION.NEXT_LOAD;
            loadCountUnreadMessage();
        }
    }

    private void initSwipeLayout() {
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the pull spinner is stopped at once and nothing is requested.
                if (!isNetworkConnected()) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    mPerformedOperation = PERFORMED_OPERATION.RELOAD;
                    loadCountUnreadMessage();
                }
            }
        });
    }

    protected void loadCountUnreadMessage() {
        // The unread count itself is unused; success only triggers the stored operation. On error
        // nothing is loaded and the error is just logged.
        mCoutUnreadMessageTask = new CoutUnreadMessageTask(getActivity(), new BaseTask.OnCallbackHandler<Integer>() {
            @Override
            public void onSuccess(Integer countMessage) {
                onCountUnreadMessageSuccess();
            }

            @Override
            public void onError(Exception e) {
                Log.e(DialogChatListFragment.class.getSimpleName(), e.getMessage(), e);
            }
        });
        mCoutUnreadMessageTask.executeAsyncTask();
    }

    /**
     * Offline, no load starts, but the adapter is still refreshed and the spinner is stopped
     * either way.
     */
    private void onCountUnreadMessageSuccess() {
        if (isNetworkConnection()) {
            switch (mPerformedOperation) {
                case FIRST_LOAD:
                    loadNextPage(true, PAGE_SIZE, FIRST_PAGE);
                    break;
                case NEXT_LOAD:
                    loadNextPage(true, PAGE_SIZE, mCurrentPage);
                    break;
                case RELOAD:
                    reloadContent();
                    break;
                case UPDATE:
                    updateContent();
                    break;
            }
        }
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Ignored while no more pages exist or a load is running. The callback captures pageNumber and
     * numberMessage so the success handler knows which request it answers. refresh only decides
     * whether the spinner is shown.
     */
    protected synchronized void loadNextPage(boolean refresh, int numberMessage, int pageNumber) {
        if (mAvailableMore && !mProcessUpdate) {
            mSwipeLayout.setRefreshing(refresh);
            mProcessUpdate = true;

            BaseTask.OnCallbackHandler onCallbackHandler = new BaseTask.OnCallbackHandler<List<ChatMessagesBundle>>() {
                @Override
                public void onSuccess(List<ChatMessagesBundle> chatDialog) {
                    onGetChatDialogListSuccess(chatDialog, pageNumber, numberMessage);
                }

                @Override
                public void onError(Exception e) {
                    onGetChatDialogListFail();
                }
            };

            mChatDialogTask = new ChatDialogTask(getActivity(), onCallbackHandler);
            mChatDialogTask.executeAsyncTask(numberMessage, pageNumber);
        }
    }

    /**
     * Starts over from page 0 with PAGE_SIZE, so the list is replaced by the first 20 rows.
     */
    private void reloadContent() {
        mCurrentPage = FIRST_PAGE;
        mAvailableMore = true;
        loadNextPage(true, PAGE_SIZE, mCurrentPage);
    }

    private void updateContent() {
        // Sized before the reset: after two pages this asks for 20 * (2 + 1) = 60 items from page 0,
        // so the rows already loaded stay in the list.
        int numberMessage = PAGE_SIZE * (mCurrentPage + 1);
        mCurrentPage = FIRST_PAGE;
        mAvailableMore = true;
        // false keeps the spinner hidden, so the minute-by-minute update runs without visible
        // refreshing.
        loadNextPage(false, numberMessage, FIRST_PAGE);
    }

    /**
     * Deletes the chat on the server by partner id. On failure the error is only logged and the
     * local database row is kept.
     */
    protected void runChatDelete(final ChatMessagesBundle chatMessages) {
        mChatDeleteTask = new ChatDeleteTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                onChatDeleteSuccess(chatMessages);
            }

            @Override
            public void onError(Exception e) {
                Log.e(DialogChatListFragment.class.getSimpleName(), e.getMessage(), e);
            }
        });
        mChatDeleteTask.executeAsyncTask(chatMessages.getChatPartnerId());
    }

    /**
     * Once the server confirms, the local copy is dropped so loadContentDb no longer returns it,
     * and a zero unread count is posted for that partner.
     */
    private void onChatDeleteSuccess(ChatMessagesBundle chatMessages) {
        ChatMessageBundleDBService chatDb = DaoServiceFactory.getInstance().
                getService(ChatMessageBundleDBService.class);
        chatDb.delete(chatMessages);
        EventBus.getDefault().post(new MessageDialogEvent(chatMessages.getChatPartnerId(), 0));
    }

    /**
     * Page 0 replaces the list, and later pages append to it. mCurrentPage counts the pages of
     * PAGE_SIZE received, so the next request asks for that index; an update's larger page 0
     * counts as that many pages.
     */
    private void onGetChatDialogListSuccess(List<ChatMessagesBundle> chatDialog, int pageNumber, int numberMessage) {
        if (pageNumber == FIRST_PAGE)
            mChatDialog.clear();
        // Examples: page 1 of 20 sets 1 + 20 / 20 = 2; an update of 60 from page 0 sets 0 + 60 /
        // 20 = 3. The counter advances even when the page is empty.
        mCurrentPage = pageNumber + numberMessage / PAGE_SIZE;
        // An empty page stops further page loads until a reload or update resets the flag.
        if (chatDialog.isEmpty()) {
            mAvailableMore = false;
        }
        mChatDialog.addAll(chatDialog);
        mAdapter.notifyDataSetChanged();
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * mCurrentPage is unchanged, so the next scroll to the bottom asks for the same page again.
     */
    private void onGetChatDialogListFail() {
        mProcessUpdate = false;
        Toast.makeText(getActivity(), getResources().getString(R.string.place_data_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The row leaves the list at once, without waiting for the server result; List.remove(Object)
     * finds it by equals.
     */
    private void deleteDialog(ChatMessagesBundle chatMessages) {
        runChatDelete(chatMessages);
        mChatDialog.remove(chatMessages);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list with every row in the local database; an empty database leaves the list
     * empty. Also used when a delete is tapped offline, to put the rows back.
     */
    private void loadContentDb() {
        ChatMessageBundleDBService chatDb = DaoServiceFactory.getInstance().
                getService(ChatMessageBundleDBService.class);
        mChatDialog.clear();
        List<ChatMessagesBundle> dbDialog = chatDb.readAll();
        if (dbDialog.isEmpty()) {
            return;
        }
        mChatDialog.addAll(dbDialog);
    }

    @Override
    public void onDestroyView() {
        cancelTask(mChatDialogTask);
        cancelTask(mCoutUnreadMessageTask);
        cancelTask(mChatDeleteTask);
        mTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled; it closes this fragment, and other ids are ignored.
        switch (view.getId()) {
            case R.id.imgBack:
                mNavigationHandler.closeFragment(this);
                break;
        }
    }

    @Override
    public void onResumeFromBackStack() {
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getResources().getString(R.string.menu_title_filter_send));
        startUpdateList();
    }

    @Override
    public void onEvent(Object object) {
        if (object instanceof MessageDialogEvent) {
            MessageDialogEvent dialogEvent = (MessageDialogEvent) object;
            String partnerId = dialogEvent.getChatPartnerId();
            int count = dialogEvent.getMessageUnread();
            boolean notListed = true;
            for (ChatMessagesBundle dialog: mChatDialog) {
                if (partnerId.equals(dialog.getChatPartnerId())) {
                    int position = mAdapter.getPosition(dialog);
                    dialog.setUnreadCount(count);
                    mChatDialog.set(position, dialog);
                    notListed = false;
                    break;
                }
            }
            if (notListed || (count > 0)) {
                mPerformedOperation = PERFORMED_OPERATION.RELOAD;
                loadCountUnreadMessage();
            }
            Handler uiHandler = new Handler(getActivity().getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
    }

    private void startUpdateList() {
        // Runs at once and then every TIME_UPDATE ms (one minute). The timer thread
        // posts to mUiHandler, which was created in the constructor, so the load starts on that
        // handler's thread. The earlier timer, cancelled or not, is replaced, so one update runs.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                mUiHandler.post(new Runnable() {
                    public void run() {
                        // Each tick marks UPDATE and runs the same count-task chain as a user
                        // request.
                        mPerformedOperation = PERFORMED_OPERATION.UPDATE;
                        loadCountUnreadMessage();
                    }
                });
            }
        }, 0L, TIME_UPDATE);
    }

    /**
     * With gravity 0, showAtLocation offsets the popup by half the screen size from the top-left
     * corner: a 1080 by 1920 display gives x 540 and y 960.
     */
    private void showPopupWindow() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizeDisplay = new Point();
        display.getSize(sizeDisplay);
        Point locationPopup = new Point();
        locationPopup.x = sizeDisplay.x / 2;
        locationPopup.y = sizeDisplay.y / 2;
        LinearLayout viewGroup = getActivity().findViewById(R.id.popup_element);
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_remove, viewGroup);
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow_unselected));
        // Focusable, so the popup takes touches until it is closed.
        mPopupWindow.setFocusable(true);
        ImageView imgClose = popupView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the flag first means initActions won't show the popup again after a
                // restore.
                saveHelpRemove();
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAtLocation(mListDialogChat, 0, locationPopup.x, locationPopup.y);
    }

    /**
     * Persists the flag that initActions reads after settings.restore().
     */
    private void saveHelpRemove() {
        settings.setHelpChat(true);
        settings.save();
    }

    /**
     * Extends the library's undo adapter so the btnDelete view inside each row gets a listener
     * that commits the pending delete.
     */
    private class SimpleSwipeUndoAdapter extends com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter {

        public SimpleSwipeUndoAdapter(BaseAdapter adapter, Context context, OnDismissCallback dismissCallback) {
            super(adapter, context, dismissCallback);
        }

        @Override
        public View getView(final int position, final View contentView, final ViewGroup parent) {
            // A listener is attached on every bind, so a recycled view gets one tied to its
            // current position.
            final View view = super.getView(position, contentView, parent);
            final View undoClick = getRedoClickView(view);
            if (undoClick != null) {
                undoClick.setOnClickListener(new RedoClickListener(position));
            }
            return view;
        }

        public View getRedoClickView(final View view) {
            return view.findViewById(R.id.btnDelete);
        }

        private class RedoClickListener implements View.OnClickListener {

            private final int mPosition;

            RedoClickListener(final int position) {
                mPosition = position;
            }

            @Override
            public void onClick(final View v) {
                // Online, the tap commits the dismissal at this position. Offline, the rows are
                // reloaded from the database and redrawn instead.
                if (isNetworkConnected()) {
                    dismiss(mPosition);
                } else {
                    loadContentDb();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_send;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
