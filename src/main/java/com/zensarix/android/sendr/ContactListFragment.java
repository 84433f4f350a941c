/*
 * Shows the saved contacts through a SendrContactAdapter built on the activity's database adapter,
 * with swipe-to-delete, row taps and an add-friend panel. The FromCompose flag controls what the
 * adapter loads and hides the add and invite buttons. The adapter gets mHandler, and its messages
 * are routed to the activity to edit a contact or to reply. The add-friend button validates the
 * typed ID, stores it in mUserId and starts the activity's user check. The activity answers
 * through checkUserIdResult, which reads that stored ID.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ContactListFragment extends SendrBaseFragment {
    /**
     * Set in onAttach. Before the fragment is attached it is null, and onCreateView then skips
     * building the adapter.
     */
    private Context mContext;
    private View mFriendListSection;
    private View mAddFriendSection;
    private SendrContactAdapter mContactAdapter;
    private EditText mNewFriendUserIdView;
    private Button mRetrieveFriendInfoButton;
    /**
     * A nullable Boolean, so onSaveInstanceState can tell when onCreateView has not yet set it.
     */
    private Boolean mFromCompose;
    private Long mUserId;

    public ContactListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        mFromCompose = false;

        Bundle arguments = getArguments();

        // Arguments win over saved state here, and saved state is read only when there are no
        // arguments. getBoolean gives false when the key is missing.
        if (arguments != null) {
            mFromCompose = arguments.getBoolean("FromCompose");
        } else if (savedInstanceState != null){
            mFromCompose = savedInstanceState.getBoolean("FromCompose");
        }

        mFriendListSection = view.findViewById(R.id.friend_list_section);
        // Each time the view is built, the list section is shown and the add-friend panel is
        // hidden, so an open panel is not restored.
        mFriendListSection.setVisibility(View.VISIBLE);

        mAddFriendSection = view.findViewById(R.id.add_new_friend_section);
        mAddFriendSection.setVisibility(View.GONE);

        ListView contactListView = (ListView) view.findViewById(R.id.contact_list);
        TextView noItemTextView = (TextView) view.findViewById(R.id.no_item_text);
        // Without a context no adapter is built, and the empty-list check is skipped.
        if (mContext !=null) {
            SendrActivity parentActivity = (SendrActivity) getActivity();
            mContactAdapter = new SendrContactAdapter(mContext, parentActivity.mDbAdapter, mHandler);
            // PopulateAdapter returns the number of rows loaded. With 0 the "no item" text
            // replaces the list, and with 3 the list is shown.
            int count = mContactAdapter.PopulateAdapter(mFromCompose);
            if (count == 0) {
                noItemTextView.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.GONE);
            }
            else {
                noItemTextView.setVisibility(View.GONE);
                contactListView.setVisibility(View.VISIBLE);
            }

            contactListView.setAdapter(mContactAdapter);
        }

        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        contactListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            // Every row can be swiped away.
                            @Override
                            public boolean canDismiss(int position) {
                                //there are always items to delete, return true
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                                // The positions arrive highest first, so removing one never shifts
                                // the index of a row still waiting to be removed. For example,
                                // with [5, 2], removing 5 leaves row 2 where it was.
                                for (int position : reverseSortedPositions) {
                                    mContactAdapter.remove(position);
                                }

                                // The list is refreshed once after all removals, and then the
                                // deletion toast is shown.
                                mContactAdapter.notifyDataSetChanged();
                                Toast deleteMessageResult = Toast.makeText(mContext, getString(R.string.friend_deleted), Toast.LENGTH_LONG);
                                deleteMessageResult.show();
                            }

                            @Override
                            public void onClick(ListView listView, final int[] reverseSortedPositions, int position) {
                                // The adapter decides what a tap means. It was given mHandler at
                                // construction, and the handler below receives the resulting
                                // messages.
                                mContactAdapter.itemClicked(position);
                            }
                        });

        contactListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        contactListView.setOnScrollListener(touchListener.makeScrollListener());


        Button addFriendBtn = (Button) view.findViewById(R.id.add_friend_button);
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the list for the add-friend panel.
                mAddFriendSection.setVisibility(View.VISIBLE);
                mFriendListSection.setVisibility(View.GONE);
            }
        });

        Button inviteFriendbtn = (Button) view.findViewById(R.id.invite_friend_button);
        inviteFriendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendrActivity parentActivity = (SendrActivity) getActivity();
                parentActivity.ShowInviteFriendFragment();
            }
        });

        // When opened from compose, the add and invite buttons are hidden and only the list can be
        // used.
        if (mFromCompose) {
            inviteFriendbtn.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        }
        else {
            inviteFriendbtn.setVisibility(View.VISIBLE);
            addFriendBtn.setVisibility(View.VISIBLE);
        }

        mNewFriendUserIdView = (EditText)view.findViewById(R.id.new_friend_user_id);
        mRetrieveFriendInfoButton = (Button)view.findViewById(R.id.retrieve_friend_info_button);
        mRetrieveFriendInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset errors.
                mNewFriendUserIdView.setError(null);

                String userIdString = mNewFriendUserIdView.getText().toString();
                if (!Defines.isUserIdValid(userIdString)) {
                    mNewFriendUserIdView.setError(getString(R.string.user_id_not_valid));
                    mNewFriendUserIdView.requestFocus();
                }
                else {
                    SendrActivity parentActivity = (SendrActivity) getActivity();
                    parentActivity.showProgress(true);
                    // Stored so that checkUserIdResult knows which ID was checked when the
                    // activity replies.
                    mUserId = Long.parseLong(userIdString);
                    parentActivity.startActionCheckUserId(mUserId);
                }
            }
        });

        return view;
    }

    //This will handle contact list item click
    //1. when user clicks on a contact, this handler will handle showing detail view of contact info
    //2. when user clicks on the message icon, this handler will handle replying to user

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message data carries ContactId, ContactName and ContactComment. A missing ID
            // reads as 0 and missing strings read as null.
            if (msg.what == Defines.CONTACT_ITEM_CLICKED) {
                Bundle bundle = msg.getData();
                long contactId = bundle.getLong("ContactId");
                String contactName = bundle.getString("ContactName");
                String contactComment = bundle.getString("ContactComment");
                SendrActivity parentActivity = (SendrActivity) getActivity();
                parentActivity.ShowAddOrUpdateContactFragment(contactId, contactName, contactComment);
            } else if (msg.what == Defines.COMPOSE_ICON_CLICKED) {
                long contactId = msg.getData().getLong("ContactId");
                SendrActivity parentActivity = (SendrActivity) getActivity();
                // A reply needs only the contact ID.
                parentActivity.replyMessage(contactId );
            }
        }
    };

    /**
     * Called by the activity after startActionCheckUserId. On success the contact editor opens
     * with the name returned by the check and an empty comment.
     */
    public void checkUserIdResult(int status, int code, String userName) {
        SendrActivity parentActivity = (SendrActivity) getActivity();
        parentActivity.showProgress(false);
        if (status == Defines.SendrActionResult.FAILED){
            mNewFriendUserIdView.setError(getString(R.string.user_id_not_exist));
            mNewFriendUserIdView.requestFocus();
        } else {
            parentActivity.ShowAddOrUpdateContactFragment(mUserId, userName, "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is null only when the state is saved before onCreateView has run, and then
        // nothing is written.
        if (mFromCompose != null) {
            outState.putBoolean("FromCompose", mFromCompose);
        }
    }
}
