/*
 * Shows a one-to-one chat with a single partner and keeps its message list in step with the
 * server. Cached messages are read from the local database first. Pages of PAGE_SIZE messages are
 * then fetched before or after a timestamp anchor, deduplicated, sorted and merged into
 * mChatMessage, the list the adapter displays. Scrolling to either end, a swipe, a 20-second poll
 * and a successful send each pick a PERFORMED_OPERATION and go through runPerformedOperation into
 * loadNextPage, where mProcessUpdate lets only one fetch run at a time. After each non-empty page
 * the unread messages are marked read; the toolbar can also block or unblock the partner, and a
 * picked map location is attached to the next sent message with a geocoded address.
 */
package by.soldalio.quadmaps.fragments;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.MessageModelAdapter;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.events.MessageCoordinateEvent;
import by.soldalio.quadmaps.events.MessageDialogEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.trackrequests.TrackRequestsFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.BlockUnblockUserChatForm;
import by.soldalio.quadmaps.models.net.BlockUnblockUserResponse;
import by.soldalio.quadmaps.models.net.CustomerChatForm;
import by.soldalio.quadmaps.models.net.MessageAddForm;
import by.soldalio.quadmaps.models.net.MessageReadForm;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.db.ChatMessageDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.tasks.AddMessageTask;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.BlockUnblockChatTask;
import by.soldalio.quadmaps.tasks.ChatDialogTask;
import by.soldalio.quadmaps.tasks.ChatMessageTask;
import by.soldalio.quadmaps.tasks.ReadMessageTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;
import by.soldalio.quadmaps.util.builder.ListComparator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DialogChatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys read in initActions; a missing block flag reads as false.
     */
    public static final String PARTNER_ID = "partnerId";
    public static final String PARTNER_NAME = "partnerName";
    public static final String PARTNER_AVATAR = "partnerAvatar";
    public static final String PARTNER_BLOCK_STATUS = "blockStatus";
    /**
     * Number of messages requested per server page, also passed to the chat-list request made
     * after a send.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * Offset in milliseconds added to the current time by initTimeStamp.
     */
    protected static final long TIME_FACTOR = 100000;
    /**
     * Search directions sent with mTimeStamp: AFTER is paired with the newest loaded message's
     * date, BEFORE with the oldest's or with a time past now.
     */
    protected static final String SEARCH_AFTER = "AFTER";
    protected static final String SEARCH_BEFORE = "BEFORE";
    /**
     * Poll period in milliseconds used by startUpdate.
     */
    protected static final long TIME_UPDATE = 20000;
    private String mChatPartnerId;
    private String mChatPartnerName;
    private String mChatPartnerAvatar;
    /**
     * Direction sent with the next page request; set by prevContent and nextContent.
     */
    private String mSearchDirection;
    protected ChatMessageTask mChatMessageTask;
    protected ReadMessageTask mReadMessageTask;
    protected AddMessageTask mAddMessageTask;
    private ChatDialogTask mChatDialogTask;

    private EditText mEdtMessage;
    private ImageView mImgSend;

    private enum PERFORMED_OPERATION {
        FIRST_LOAD, PREV_LOAD, NEXT_LOAD, UPDATE
    }

    protected MessageModelAdapter mAdapter;
    /**
     * Messages in display order, sorted with ListComparator; the adapter is built over this list,
     * and prependMessages replaces it with a new list object.
     */
    protected List<CustomerMessage> mChatMessage = new ArrayList<>();
    /**
     * Create-date anchor for the next page request, taken from the first or last loaded message.
     */
    private long mTimeStamp;
    private CheckBox mChbAdd;
    /**
     * Coordinates chosen on the place map and delivered by MessageCoordinateEvent; they go with
     * the next sent message and are cleared after it succeeds.
     */
    private Double mLat;
    private Double mLon;
    protected ListView mListDialogChat;
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * Operation picked by the latest trigger and read by runPerformedOperation.
     */
    private PERFORMED_OPERATION mPerformedOperation;
    private Timer mTimer;
    private Handler mUiHandler = new Handler();
    /**
     * Reset to true before each fetch and set false by an empty page; loadNextPage does nothing
     * while it is false.
     */
    protected boolean mAvailableMore = true;
    /**
     * True from sending a page request until its success or failure handler runs.
     */
    protected boolean mProcessUpdate = false;
    /**
     * True while the user drags or flings the list, so loads start only from real scrolling.
     */
    protected boolean mScrollPerformed = false;
    private Boolean mChatPartnerBlockStatus = false;
    /**
     * First visible position seen at the previous onScroll, used to tell a downward scroll from an
     * upward one.
     */
    private int mPrevScroll = 0;
    private Toolbar toolbarFragment;
    private ImageView imgBack;
    private ImageView imgBlock;
    private ImageView imgUnBlock;


    @Override
    protected void mapViews(View v) {
        initLocale();
        mListDialogChat = v.findViewById(R.id.lvChatDialog);
        mSwipeLayout = v.findViewById(R.id.swipe_container);
        mChbAdd = v.findViewById(R.id.chbAdd);
        mImgSend = v.findViewById(R.id.imgSend);
        mEdtMessage = v.findViewById(R.id.edtTextMessage);
        imgBack = v.findViewById(R.id.imgBack);
        imgBlock = v.findViewById(R.id.imgBlock);
        imgUnBlock = v.findViewById(R.id.imgUnBlock);
        toolbarFragment = v.findViewById(R.id.toolbarFragment);

        initSwipeLayout();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        mEdtMessage.setHint(getResources().getString(R.string.send_message_hint));
    }

    @Override
    protected int getTitleName() {
        // No title resource: the partner's name goes on the fragment's own toolbar instead.
        return 0;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // The activity's shared toolbar is hidden because this screen shows toolbarFragment with
        // its own back and block icons.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initActions() {

        // Arguments are read first because the toolbar title and updateToolbar depend on the
        // partner's name and block flag.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChatPartnerId = bundle.getString(PARTNER_ID);
            mChatPartnerName = bundle.getString(PARTNER_NAME);
            mChatPartnerAvatar = bundle.getString(PARTNER_AVATAR);
            mChatPartnerBlockStatus = bundle.getBoolean(PARTNER_BLOCK_STATUS);
        }

        mChbAdd.setOnClickListener(this);
        mImgSend.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgBlock.setOnClickListener(this);
        imgUnBlock.setOnClickListener(this);

        toolbarFragment.setTitle(mChatPartnerName);
        updateToolbar();

        // The list and its first load are set up before the poll timer starts, so the first poll
        // finds the adapter in place.
        initLitsChat();

        startUpdate();

    }

    protected void initLitsChat() {

        // The adapter has to exist before the first load, since loadDbMessage calls
        // notifyDataSetChanged on it.
        mAdapter = new MessageModelAdapter(getActivity(), mChatMessage, mChatPartnerAvatar);
        mListDialogChat.setAdapter(mAdapter);

        mPerformedOperation = PERFORMED_OPERATION.FIRST_LOAD;

        runPerformedOperation();


        mListDialogChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, touch scroll or fling, counts as scrolling, so onScroll
                // calls that arrive while the list is idle start no load.
                mScrollPerformed = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolChat(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        mListDialogChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                selChat(position);
            }
        });


    }

    protected void scrolChat(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // NEXT_LOAD fires when the last row is visible while moving down. For example, with 20
        // rows and rows 15 to 19 shown, 15 + 5 == 20, and 15 is greater than a previous first row
        // of 14.
        if (firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > mPrevScroll
                && !mProcessUpdate && mScrollPerformed) {
            mPerformedOperation = PERFORMED_OPERATION.NEXT_LOAD;
            runPerformedOperation();
        }
        // Reaching the top row while scrolling fetches older messages, the same as the swipe
        // gesture.
        if (firstVisibleItem == 0 && !mProcessUpdate && mScrollPerformed) {
            mPerformedOperation = PERFORMED_OPERATION.PREV_LOAD;
            runPerformedOperation();
        }
        mPrevScroll = firstVisibleItem;
    }

    /**
     * Opens what a tapped message points to, checked in this order: a location opens the place
     * map, a track id opens track requests only for the receiver, a type opens a track screen, and
     * anything else opens the sender's profile.
     */
    protected void selChat(int position) {

        if (!isNetworkConnected()) {
            return;
        }

        CustomerMessage customerMessage = mChatMessage.get(position);

        if (customerMessage.getGpsLat() != null) {
            startMapFragment(customerMessage.getGpsLat(), customerMessage.getGpsLot(),
                    customerMessage.getLocationName());
            return;
        }
        if (customerMessage.getTrackId() != null) {

            // When the current user is not the receiver, a track message falls through to the
            // sender's profile below.
            if (settings.getCurrentUserId().equals(customerMessage.getReceiverId())) {
                startTrackRequestFragment(customerMessage.getTrackId());
                return;
            }
        } else if (customerMessage.getType() != null) {
            if (customerMessage.getType().equalsIgnoreCase("track.access.approval")) {
                startTrackDetailFragment(customerMessage.getTrack());

            } else if (customerMessage.getType().equalsIgnoreCase("track.request.access")) {
                startTrackRequestFragment(customerMessage.getTrack().getId());
            }
            // Every typed message returns here, so types other than the two above open nothing.
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("userId", customerMessage.getSenderId());
        // This local Settings is restored from storage before the current user is compared with
        // the sender; it shadows the inherited settings field used above.
        Settings settings = Settings.getInstance();
        settings.restore();
        hideKeyBoard();
        // Own messages open MyUserFragment, other messages open UserFragment for the sender.
        if (settings.getCurrentUserId().equals(customerMessage.getSenderId())) {
            mNavigationHandler.openFragment(MyUserFragment.class, true, bundle);
        } else {
            mNavigationHandler.openFragment(UserFragment.class, true, bundle);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog_chat;
    }

    @Override
    public void onResumeFromBackStack() {
        // Returning from the back stack re-hides the shared toolbar and reapplies the title and
        // block state.
        mToolbar.setVisibility(View.GONE);
        toolbarFragment.setTitle(mChatPartnerName);
        updateToolbar();

    }

    private void initSwipeLayout() {
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads older messages, anchored at the first loaded one.
                mPerformedOperation = PERFORMED_OPERATION.PREV_LOAD;
                runPerformedOperation();
            }
        });
    }

    private void runPerformedOperation() {

        // UPDATE and NEXT_LOAD both run nextContent; they differ only in the operation
        // loadNextPage captures, and both pages are appended.
        switch (mPerformedOperation) {
            case FIRST_LOAD:
                firstContent();
                break;
            case PREV_LOAD:
                prevContent();
                break;
            case NEXT_LOAD:
                nextContent();
                break;
            case UPDATE:
                nextContent();
                break;
        }
    }

    private void prevContent() {
        // Reset so that an earlier empty page does not stop this fetch.
        mAvailableMore = true;

        if (!mChatMessage.isEmpty()) {
            // Anchors at the first message in the list; with an empty list the anchor is a time
            // past now.
            mTimeStamp = mChatMessage.get(0).getCreateDate();
        } else {
            initTimeStamp();
        }
        mSearchDirection = SEARCH_BEFORE;
        loadNextPage(true);

    }

    private void nextContent() {
        mAvailableMore = true;
        if (!mChatMessage.isEmpty()) {
            mTimeStamp = mChatMessage.get(mChatMessage.size() - 1).getCreateDate();
            mSearchDirection = SEARCH_AFTER;
        } else {
            // With nothing loaded there is no newest date, so an older-page fetch from now runs
            // instead; mProcessUpdate is then true, so the loadNextPage call below returns at its
            // guard.
            mPerformedOperation = PERFORMED_OPERATION.PREV_LOAD;
            runPerformedOperation();
        }

        loadNextPage(true);
    }

    private void firstContent() {
        // Cached messages fill the list synchronously first. A cached list leads to fetching only
        // messages after its last one, an empty list to fetching older pages from now.
        loadDbMessage();
        if (!mChatMessage.isEmpty()) {
            mPerformedOperation = PERFORMED_OPERATION.NEXT_LOAD;
            runPerformedOperation();
        } else {
            mPerformedOperation = PERFORMED_OPERATION.PREV_LOAD;
            runPerformedOperation();
        }
    }

    private void updateContent() {
        // Poll entry point: fetches messages after the newest loaded one.
        mPerformedOperation = PERFORMED_OPERATION.UPDATE;
        runPerformedOperation();
    }


    /**
     * Runs at most one chat request at a time. mProcessUpdate is set here and cleared in the
     * success or failure handler, and scroll, swipe and timer triggers all check it. The
     * withShowRefresh flag only controls the swipe spinner. The answer is merged by the operation
     * that sent the request, because a later trigger may set another one while it is in flight.
     */
    protected synchronized void loadNextPage(boolean withShowRefresh) {

        if (!mAvailableMore || mProcessUpdate) {
            return;
        }

        mSwipeLayout.setRefreshing(withShowRefresh);
        mProcessUpdate = true;
        final PERFORMED_OPERATION operation = mPerformedOperation;
        BaseTask.OnCallbackHandler<List<CustomerMessage>> callbackHandler =
                new BaseTask.OnCallbackHandler<List<CustomerMessage>>() {
                    @Override
                    public void onSuccess(List<CustomerMessage> response) {
                        onGetChatMessageListSuccess(response, operation);
                    }

                    @Override
                    public void onError(Exception ex) {
                        onGetChatMessageListFail();
                    }
                };

        mChatMessageTask = new ChatMessageTask(getActivity(), callbackHandler);
        CustomerChatForm customerMessageForm = getCustomerChatForm();
        mChatMessageTask.executeAsyncTask(customerMessageForm);
    }

    private void onGetChatMessageListFail() {
        // Clears the in-flight flag so the next trigger can retry; the list is left unchanged.
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    private CustomerChatForm getCustomerChatForm() {
        CustomerChatForm customerChatForm = new CustomerChatForm();
        customerChatForm.setChatPartnerId(mChatPartnerId);
        customerChatForm.setCount(PAGE_SIZE);
        customerChatForm.setTimeStamp(mTimeStamp);
        customerChatForm.setSearchDirection(mSearchDirection);
        return customerChatForm;
    }

    private void onGetChatMessageListSuccess(List<CustomerMessage> customerMessages, PERFORMED_OPERATION operation) {
        // An empty page ends the fetch without merging or marking anything read.
        if (customerMessages.isEmpty()) {
            mAvailableMore = false;
            mProcessUpdate = false;
            mSwipeLayout.setRefreshing(false);
            return;
        }

        // The fetched page is merged by the operation that requested it. PREV_LOAD prepends older
        // messages. All other operations append.
        List<CustomerMessage> chatMessages = initChatDialog(customerMessages);
        switch (operation) {
            case FIRST_LOAD:
                appendMessages(chatMessages);
                break;
            case PREV_LOAD:
                prependMessages(chatMessages);
                break;
            case NEXT_LOAD:
                appendMessages(chatMessages);
                break;
            case UPDATE:
                appendMessages(chatMessages);
                break;
        }

        mProcessUpdate = false;

        mSwipeLayout.setRefreshing(false);

        // Marking read runs after each merged page and covers every unread message in the whole
        // list, not only the new page.
        readMessage();
    }


    protected List<CustomerMessage> initChatDialog(List<CustomerMessage> customerMessages) {

        List<CustomerMessage> result = new ArrayList<>();
        // Skip messages repeating the previously kept one
        CustomerMessage predCustomerMessage = new CustomerMessage(0l, "");
        // A message is kept only when both its server id and its create date differ from the last
        // kept one, so only adjacent repeats in the received order are dropped before sorting.
        for (CustomerMessage cm : customerMessages) {
            if ((!predCustomerMessage.getServerId().equals(cm.getServerId())) && (predCustomerMessage.getCreateDate() != cm.getCreateDate())) {
                result.add(cm);

                predCustomerMessage = cm;
            }

        }

        Collections.sort(result, new ListComparator());

        return result;
    }

    protected void appendMessages(List<CustomerMessage> chatMessages) {
        // Appends in place to the list the adapter already holds, then selects the last row to
        // scroll to the bottom.
        mChatMessage.addAll(chatMessages);
        // This branch runs only when both the page and the list are empty.
        if (mChatMessage.isEmpty()) {

            mAdapter = new MessageModelAdapter(getActivity(), mChatMessage, mChatPartnerAvatar);
            mListDialogChat.setAdapter(mAdapter);

            mListDialogChat.setSelection(mChatMessage.size() - 1);
        }
        mAdapter.notifyDataSetChanged();
        mListDialogChat.setSelection(mAdapter.getCount());
    }

    protected void prependMessages(List<CustomerMessage> chatMessages) {
        // The selection index comes from the size before merging. For example, 20 loaded and 20
        // prepended gives row 19 of the 40; with an empty list it is 0.
        int start = Math.max(mChatMessage.size() - 1, 0);
        // Older messages go first: the current list is appended after the page, and the page list
        // then becomes mChatMessage.
        chatMessages.addAll(mChatMessage);

        mChatMessage = chatMessages;

        // A new adapter is built because mChatMessage is now a different list object from the one
        // the old adapter was given.
        mAdapter = new MessageModelAdapter(getActivity(), mChatMessage, mChatPartnerAvatar);
        mListDialogChat.setAdapter(mAdapter);

        mListDialogChat.setSelection(start);
    }


    protected void readMessage() {

        BaseTask.OnCallbackHandler<Void> callbackHandler = new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Posts a MessageDialogEvent with the partner id and 0 on the default EventBus.
                EventBus.getDefault().post(new MessageDialogEvent(mChatPartnerId, 0));
            }

            @Override
            public void onError(Exception ex) {
                Log.e(DialogChatFragment.class.getSimpleName(), ex.getMessage(), ex);
            }
        };


        mReadMessageTask = new ReadMessageTask(getActivity(), callbackHandler);

        MessageReadForm messageReadForm = getMessageReadForm();

        mReadMessageTask.executeAsyncTask(messageReadForm);
    }

    private MessageReadForm getMessageReadForm() {
        MessageReadForm messageReadForm = new MessageReadForm();
        List<String> mIdCustomerMessages = new ArrayList<>();
        for (CustomerMessage cm : mChatMessage) {
            // Collects the ids of all unread messages in the list; with none unread the request
            // carries an empty id list.
            if (!cm.getRead()) {
                mIdCustomerMessages.add(cm.getServerId());
            }
        }

        messageReadForm.setMessagesIds(mIdCustomerMessages);
        return messageReadForm;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSend:
                sendMessage();

                break;
            case R.id.chbAdd:
                startSelectedPlaceFragment();

                break;
            case R.id.imgBack:
                onClose();
                break;
            case R.id.imgBlock:
                showBlockQuestionDialog(true, getResources().getString(R.string.user_block_chat));
                break;
            case R.id.imgUnBlock:
                showBlockQuestionDialog(false, getResources().getString(R.string.user_unblock_chat));
                break;

        }

    }

    /**
     * Confirmation dialog: Yes runs the block (true) or unblock (false) request, and the other
     * button only closes the dialog.
     */
    private void showBlockQuestionDialog(final Boolean status, String mes) {

        String positiveText = getResources().getString(R.string.track_dialog_yes);
        String negativeText = getResources().getString(R.string.place_remove_cancel);

        DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runBlockUnblockUserTask(status);
            }
        };
        DialogInterface.OnClickListener negativeBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.cancelQuestionDialog();
            }
        };

        DialogUtil.showQuestionDialog(getActivity(), null, mes,
                positiveBtnListener, negativeBtnListener,
                positiveText, negativeText);
    }

    void updateToolbar() {

        // While the partner is blocked the message list is hidden and only the unblock icon shows;
        // otherwise the reverse.
        if (mChatPartnerBlockStatus) {
            mListDialogChat.setVisibility(View.GONE);
            imgBlock.setVisibility(View.GONE);
            imgUnBlock.setVisibility(View.VISIBLE);

        } else {
            mListDialogChat.setVisibility(View.VISIBLE);
            imgBlock.setVisibility(View.VISIBLE);
            imgUnBlock.setVisibility(View.GONE);

        }

    }

    protected void runBlockUnblockUserTask(Boolean status) {
        BaseTask<BlockUnblockUserChatForm, Void, BlockUnblockUserResponse> blockUnblockUserTask;

        BaseTask.OnCallbackHandler<BlockUnblockUserResponse> callbackHandler = new BaseTask.OnCallbackHandler<BlockUnblockUserResponse>() {
            @Override
            public void onSuccess(BlockUnblockUserResponse result) {

                // The screen follows the status the server returns, not the one requested; a null
                // status leaves the screen unchanged.
                if (result.getStatus() == null) {
                    return;
                }

                mChatPartnerBlockStatus = result.getStatus();

                updateToolbar();

            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }
        };

        blockUnblockUserTask = new BlockUnblockChatTask(getActivity(), callbackHandler);
        BlockUnblockUserChatForm blockUnblockUserChatForm = blockUnblockUserChatForm(status);

        blockUnblockUserTask.executeAsyncTask(blockUnblockUserChatForm);
    }

    private BlockUnblockUserChatForm blockUnblockUserChatForm(Boolean status) {
        BlockUnblockUserChatForm blockUnblockUserChatForm = new BlockUnblockUserChatForm();
        blockUnblockUserChatForm.setBlock(status);
        blockUnblockUserChatForm.setUserId(mChatPartnerId);
        return blockUnblockUserChatForm;
    }


    private void sendMessage() {

        // Nothing is sent while offline or for blank text; input made only of whitespace counts as
        // blank.
        if (!isNetworkConnected()) {
            return;
        }
        if (isEmpty(mEdtMessage.getText().toString())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_text_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Send stays disabled until the request succeeds or fails, so a second tap can't send the
        // same text twice.
        mImgSend.setEnabled(false);
        sendMessageServer();

    }

    protected void sendMessageServer() {

        BaseTask.OnCallbackHandler<Void> callbackHandler = new BaseTask.OnCallbackHandler<Void>() {

            @Override
            public void onSuccess(Void result) {
                onSendMessageSuccess();


            }

            @Override
            public void onError(Exception ex) {
                mImgSend.setEnabled(true);
            }
        };


        mAddMessageTask = new AddMessageTask(getActivity(), callbackHandler);

        MessageAddForm messageAddForm = getMessageAddForm();

        mAddMessageTask.executeAsyncTask(messageAddForm);
    }

    private void onSendMessageSuccess() {

        // Requests the chat list with PAGE_SIZE and 0.
        loadChatDialog();

        mEdtMessage.setText("");
        mChbAdd.setChecked(false);
        mImgSend.setEnabled(true);
        // The newly sent message is picked up by fetching after the newest loaded one, or older
        // pages from now if none is loaded.
        mPerformedOperation = !mChatMessage.isEmpty() ? PERFORMED_OPERATION.NEXT_LOAD : PERFORMED_OPERATION.PREV_LOAD;
        runPerformedOperation();
        // Coordinates are cleared only after the form that used them was built at send time, so
        // the next message goes without a location unless a new one is picked.
        mLat = null;
        mLon = null;
    }

    private MessageAddForm getMessageAddForm() {
        MessageAddForm messageAddForm = new MessageAddForm();
        messageAddForm.setMessage(mEdtMessage.getText().toString());
        messageAddForm.setReceiverId(mChatPartnerId);
        messageAddForm.setGpsLat(mLat);
        messageAddForm.setGpsLng(mLon);
        // The address is looked up here, on the calling thread, from the same coordinates; without
        // coordinates it is empty.
        messageAddForm.setLocationName(runGetAddressTask(mLat, mLon));
        String lang = UpdateLanguageUtil.getLangCorrect(getLanguage());
        messageAddForm.setLang(lang);
        return messageAddForm;
    }

    protected synchronized String runGetAddressTask(Double mGpsLat, Double mGpsLot) {
        String address = "";

        // A missing latitude or longitude returns the empty address without a lookup.
        if (mGpsLat == null || mGpsLot == null) {
            return address;
        }

        StringBuilder sb = new StringBuilder();
        Geocoder mGeocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addressList = null;
        try {
            // Asks the platform geocoder for at most one result and uses its first address line;
            // an IOException is logged and the address stays empty.
            addressList = mGeocoder.getFromLocation(mGpsLat, mGpsLot, 1);
            if (addressList != null && addressList.size() > 0) {
                address = sb.append(addressList.get(0).getAddressLine(0)).toString();
            }
        } catch (IOException exception) {
            Log.e(PlaceFragment.class.getSimpleName(), exception.getMessage(), exception);
        }

        return address;

    }

    protected synchronized void loadChatDialog() {

        BaseTask.OnCallbackHandler<List<ChatMessagesBundle>> callbackHandler = new BaseTask.OnCallbackHandler<List<ChatMessagesBundle>>() {
            @Override
            public void onSuccess(List<ChatMessagesBundle> response) {
            }

            @Override
            public void onError(Exception ex) {
                Log.e(DialogChatFragment.class.getSimpleName(), ex.getMessage(), ex);
            }

        };

        mChatDialogTask = new ChatDialogTask(getActivity(), callbackHandler);
        mChatDialogTask.executeAsyncTask(PAGE_SIZE, 0);
    }


    protected boolean isEmpty(String text) {
        // For example, "" and "   " are both empty, while "a " is not.
        return text.isEmpty() || text.trim().isEmpty();
    }

    private void loadDbMessage() {
        ChatMessageDBService service = DaoServiceFactory.getInstance().getService(ChatMessageDBService.class);
        // The list is cleared first so repeated first loads do not stack copies.
        mChatMessage.clear();


        // Reads every stored message between the partner and the current user.
        List<CustomerMessage> listAllChatMessages = service.readAllDialog(mChatPartnerId, Settings.getInstance().getCurrentUserId());

        List<CustomerMessage> resultList = new ArrayList<>();

        CustomerMessage predCustomerMessage = new CustomerMessage(0l, "");
        for (CustomerMessage cm : listAllChatMessages) {
            if ((!predCustomerMessage.getServerId().equals(cm.getServerId())) && (predCustomerMessage.getCreateDate() != cm.getCreateDate())) {
                resultList.add(cm);

                predCustomerMessage = cm;
            }

        }

        mChatMessage.addAll(resultList);
        // Sorted with the same comparator as server pages, so both kinds merge in one order.
        Collections.sort(mChatMessage, new ListComparator());


        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
    }


    /**
     * Polls for new messages every TIME_UPDATE ms (20 s), first after 20 s. The TimerTask runs on
     * the Timer's own thread, so the work is posted to the main-thread handler because it touches
     * views. Each view gets its own timer, which onDestroyView cancels.
     */
    private void startUpdate() {

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateContent();
                    }
                });
            }
        }, TIME_UPDATE, TIME_UPDATE);
    }

    private void startSelectedPlaceFragment() {
        // The box is unchecked on every tap; it is checked again only when a location arrives
        // through MessageCoordinateEvent.
        mChbAdd.setChecked(false);
        if (!isNetworkConnected()) {
            return;
        }
        hideKeyBoard();
        // An existing choice is passed to the map under placeLat and placeLon; otherwise the map
        // opens with no arguments.
        if (mLat != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("placeLat", mLat);
            bundle.putDouble("placeLon", mLon);
            mNavigationHandler.openFragment(SelectesPlaceMapFragment.class, true, bundle);

        } else {
            mNavigationHandler.openFragment(SelectesPlaceMapFragment.class, true, null);

        }

    }

    private void initTimeStamp() {
        Date date = new Date();
        // For example, a clock reading of T ms gives T + 100000, so messages dated up to 100 s
        // past the device clock still come before the anchor.
        mTimeStamp = date.getTime() + TIME_FACTOR;

    }

    protected void startMapFragment(Double lat, Double lon, String locationName) {
        Bundle bundle = new Bundle();
        // The map receives the message's coordinates and its stored place name.
        bundle.putDouble("placeLat", lat);
        bundle.putDouble("placeLon", lon);
        bundle.putString("placeAddress", locationName);

        mNavigationHandler.openFragment(PlaceMapFragment.class, true, bundle);
    }

    protected void startTrackRequestFragment(String trackId) {
        Bundle bundle = new Bundle();
        // Puts the track id under key "track"; startTrackDetailFragment uses the same key for the
        // whole serialized track.
        bundle.putString("track", trackId);
        mNavigationHandler.openFragment(TrackRequestsFragment.class, true, bundle);
    }

    protected void startTrackDetailFragment(Tracks track) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("track", track);
        mNavigationHandler.openFragment(TrackDetailFragment.class, true, bundle);

    }

    @Override
    public void onEvent(Object event) {
        // Other event types are ignored. Latitude and longitude are stored as received, and the
        // checkbox is ticked only when latitude is present.
        if (event instanceof MessageCoordinateEvent) {
            MessageCoordinateEvent messageCoordinateEvent = (MessageCoordinateEvent) event;
            mLat = messageCoordinateEvent.getLat();
            mLon = messageCoordinateEvent.getLon();

            if (mLat != null) {
                mChbAdd.setChecked(true);
            }
        }

    }


    /**
     * Pending tasks and the poll timer are cancelled so their callbacks do not touch views after
     * they are destroyed.
     */
    @Override
    public void onDestroyView() {
        hideKeyBoard();
        cancelTask(mChatMessageTask);
        cancelTask(mReadMessageTask);
        cancelTask(mAddMessageTask);
        cancelTask(mChatDialogTask);
        mTimer.cancel();

        super.onDestroyView();
    }
}
