/*
 * Shows one list of messages, incoming or outgoing depending on the "Incoming" flag, backed by a
 * SendrMessageAdapter that is filled when the view is created. Row taps come back from the adapter
 * as Handler messages and are forwarded to the host SendrActivity to open the message view. Swipes
 * remove rows through SwipeDismissListViewTouchListener. The activity pushes later changes in
 * through updateMessageList, updateMessageItem and deleteMessageItem, and each does nothing until
 * onCreateView has built the adapter. The incoming list also asks the activity to fetch messages
 * and fills in a welcome header.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Fragment showing the list of incoming or outgoing messages.
 * Use the {@link MessageListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageListFragment extends SendrBaseFragment
{
    /**
     * True for the incoming list and false for outgoing. It is taken from the arguments or from
     * saved state, and it is passed to every adapter fill and update.
     */
    private boolean mIncoming;
    private Context mContext;
    private View mView;

    SendrActivity mBaseActivity;

    private ListView mMessageListView;
    private SendrMessageAdapter mMessageAdapter;

    public int position = 0;

    public  ImageView delete;

    private TextView mNoItemTextView;


    public MessageListFragment()
    {
        // Required empty public constructor
    }

    /**
     * Handles Defines.MESSAGE_ITEM_CLICKED from the adapter, which receives this handler in
     * onCreateView, and ignores any other what code. A Handler created with no arguments binds to
     * the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 601: a message item was clicked
            if (msg.what == Defines.MESSAGE_ITEM_CLICKED)
            {
                // Start the view message fragment
                Bundle bundle = msg.getData();
                // These keys must match the ones the adapter puts into the bundle. A missing key
                // yields false, 0 or null rather than an error.
                boolean incoming = bundle.getBoolean("Incoming");
                long itemId = bundle.getLong("ItemId");
                String userName = bundle.getString("UserName");
                long userId = bundle.getLong("UserId");
                long sendtime = bundle.getLong("SendTime");
                long opentime = bundle.getLong("OpenTime");
                boolean hasPicture = bundle.getBoolean("HasPicture");
                boolean hasMessage = bundle.getBoolean("HasMessage");
                int displayTime = bundle.getInt("DisplayTime");

                SendrActivity activ = (SendrActivity) getActivity();
                // The first argument is true only for an incoming message whose open time is still
                // 0. For example, incoming with opentime 0 gives true, while an outgoing message,
                // or one with opentime 1500, gives false. The receive time is passed as 0 and the
                // two trailing flags as false.
                activ.ShowViewMessageFragment((incoming && opentime == 0), incoming, itemId,
                        userName, userId, sendtime, 0, hasPicture, hasMessage, displayTime,
                        false, false);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MessageListFragment.
     */
    public static MessageListFragment newInstance()
    {
        // Sets no arguments, so mIncoming stays false unless the caller supplies an "Incoming"
        // argument or saved state restores it.
        MessageListFragment fragment = new MessageListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for the adapter and for toasts; onCreateView fills the list only when this has been
        // set.
        mContext = context;
    }

    /**
     * Starts true so that the first view creation triggers a message fetch. It is cleared in
     * onCreateView and saved in onSaveInstanceState.
     */
    private boolean mFirstTimeRun = true;
    /**
     * These flags record whether each direction's list was non-empty when last filled, so
     * updateMessageList knows whether to swap the empty-state text for the list.
     */
    private boolean mHasIncomingMessage = false;
    private boolean mHasOutgoingMessage = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_message_list, container, false);

        // Arguments take priority over saved state. When arguments exist, the saved FirstTimeRun
        // value is not read and the field keeps its current value.
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            mIncoming = bundle.getBoolean("Incoming");
        } else if (savedInstanceState != null)
        {
            mIncoming = savedInstanceState.getBoolean("Incoming");
            mFirstTimeRun = savedInstanceState.getBoolean("FirstTimeRun");
        }

        // The cast requires the host activity to be a SendrActivity.
        mBaseActivity = (SendrActivity) this.getActivity();

        // A fresh adapter is built on each view creation and wired to mHandler, so row taps reach
        // handleMessage.
        mMessageAdapter = new SendrMessageAdapter(mContext, mBaseActivity, mHandler);

        mMessageListView = (ListView) mView.findViewById(R.id.message_list);

        mNoItemTextView = (TextView)mView.findViewById(R.id.no_item_text);

        if (mContext != null)
        {
            // PopulateAdapter returns the item count. A count of 0 shows the no-item text and
            // hides the list; any other count does the reverse.
            if (mMessageAdapter.PopulateAdapter(mIncoming) == 0)
            {
                mNoItemTextView.setVisibility(View.VISIBLE);
                mMessageListView.setVisibility(View.GONE);

                if (mIncoming)
                    mHasIncomingMessage = false;
                else
                    mHasOutgoingMessage = false;
            }
            else
            {
                mNoItemTextView.setVisibility(View.GONE);
                mMessageListView.setVisibility(View.VISIBLE);

                if (mIncoming)
                    mHasIncomingMessage = true;
                else
                    mHasOutgoingMessage = true;
            }
            mMessageListView.setAdapter(mMessageAdapter);
        }

        // Create a ListView-specific touch listener. ListViews are given special treatment because
        // by default they handle touches for their list items... i.e. they're in charge of drawing
        // the pressed state (the list selector), handling list item clicks, etc.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        mMessageListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position)
                            {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions)
                            {
                                // Positions arrive highest first, so removing one does not shift
                                // the index of the rows still to be removed. For [5, 2], removing
                                // 5 and then 2 is correct; removing 2 first would move the old row
                                // 5 to index 4.
                                for (int position : reverseSortedPositions)
                                {
                                    mMessageAdapter.remove(position);
                                }
                                mMessageAdapter.notifyDataSetChanged();

                                // Show message deleted toast
                                Toast deleteMessageResult = Toast.makeText(mContext, getString(R.string.message_deleted), Toast.LENGTH_LONG);
                                deleteMessageResult.show();
                            }

                            @Override
                            public void onClick(ListView listView, int [] reverseSortedPositions, int position)
                            {
                                // A tap without a swipe is passed to the adapter, which was built
                                // with mHandler.
                                mMessageAdapter.itemClicked(position);
                            }
                        });

        mMessageListView.setOnTouchListener(touchListener);

        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mMessageListView.setOnScrollListener(touchListener.makeScrollListener());

        // Get the latest messages
        if (mIncoming && mFirstTimeRun)
            mBaseActivity.startActionGetMessages(mBaseActivity.mBaseUserId);

        // Messages are fetched only for the incoming list, and only on the first view creation.
        // Clearing the flag after the check stops later view recreations from fetching again,
        // including recreations that restore the flag from saved state.
        mFirstTimeRun = false;

        // Fill in the welcome user name and id if this is the message list
        TextView welcomeTextView = (TextView)mView.findViewById(R.id.welcome_text);
        TextView welcomeUserIdView = (TextView)mView.findViewById(R.id.welcome_user_id_text);
        View headerDividerView = mView.findViewById(R.id.header_divider);
        // The header is touched only when all three views exist in the layout and the activity has
        // a user name.
        if (welcomeTextView != null && welcomeUserIdView != null && headerDividerView != null &&
                mBaseActivity != null && mBaseActivity.mBaseUserName != null)
        {
            if (mIncoming)
            {
                // The string resources contain XXXX and YYYY placeholders, which are replaced with
                // the user's name and numeric id.
                welcomeTextView.setText(getString(R.string.welcome_string).replace("XXXX", mBaseActivity.mBaseUserName));
                welcomeUserIdView.setText(getString(R.string.welcome_user_id_string).replace("YYYY", String.valueOf(mBaseActivity.mBaseUserId)));
            } else
            {
                // The outgoing list hides the whole header, divider included.
                welcomeTextView.setVisibility(View.GONE);
                welcomeUserIdView.setVisibility(View.GONE);
                headerDividerView.setVisibility(View.GONE);
            }
        }

        return mView;
    }

    @Nullable
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the layout reference so the fragment does not hold the destroyed view. The adapter
        // and list view are rebuilt on the next onCreateView.
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreateView, but only when the fragment has no arguments.
        outState.putBoolean("Incoming",mIncoming);
        outState.putBoolean("FirstTimeRun",mFirstTimeRun);
    }

    public void updateMessageList()
    {
        if (mMessageAdapter != null)
        {
            // Only a positive count from the adapter leads to any change. The empty-state text is
            // swapped for the list only if this direction's list was empty when it was last
            // filled.
            if (mMessageAdapter.updateMessageList(mIncoming) > 0)
            {
                // Determine if we have a message item for this list
                if ((mIncoming && !mHasIncomingMessage) ||
                        (!mIncoming && !mHasOutgoingMessage))
                {
                    // Set up that we have a filled msg list
                    mNoItemTextView.setVisibility(View.GONE);
                    mMessageListView.setVisibility(View.VISIBLE);
                }
                mMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateMessageItem(long messageId, long openTime)
    {
        if (mMessageAdapter != null)
        {
            // Forwards the new open time for the matching message to the adapter and redraws the
            // list.
            mMessageAdapter.updateMessageItem(messageId, openTime);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    public void deleteMessageItem(long messageId)
    {
        if (mMessageAdapter != null)
        {
            // Removes the item by message id rather than by list position, then redraws the list.
            mMessageAdapter.deleteMessageItem(messageId);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

}
