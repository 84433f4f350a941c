/*
 * Backs a list view with message rows held in an in-memory linked list, filled from the database
 * adapter taken from the parent activity. PopulateAdapter clears the list and reloads one
 * direction from row id 0. updateMessageList fetches only rows past the stored latest id for that
 * direction and puts them at the top. Both record the highest fetched id through keepLatestId.
 * getView binds each row's text, bold style and icon from a MessageItem, and itemClicked packs the
 * item into a Bundle posted to the handler. None of these methods call notifyDataSetChanged, so
 * the caller must refresh the view after changing the list.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class SendrMessageAdapter extends BaseAdapter {

    private Context mContext;
    private SendrActivity mParentActivity;
    private LayoutInflater mInflater = null;
    private LinkedList<MessageItem> mMessageItemList = new LinkedList<MessageItem>();
    private SendrDbAdapter mDbAdapter;
    private Handler mHandler;
    /**
     * Holds the highest row id of the last non-empty fetch for each direction. It starts at 0
     * and is passed back to GetMessageList on the next update.
     */
    private long mLatestIncomingId;
    private long mlatestOutgoingId;

    public SendrMessageAdapter(Context context, SendrActivity parentActivity, Handler handler) {

        mContext = context;
        mParentActivity = parentActivity;
        mHandler = handler;
        // Read once here; if the parent's field is still null at this point, PopulateAdapter and
        // updateMessageList keep returning 0 for the life of this adapter.
        mDbAdapter = parentActivity.mDbAdapter;
        mLatestIncomingId = 0;
        mlatestOutgoingId = 0;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        int count = mMessageItemList.size();

        return count;
    }

    @Override
    public Object getItem(int position) {

        return mMessageItemList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Returns the position, not the row id, so the id of a row shifts whenever
        // updateMessageList inserts items at the top.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View vi = view;
        MessageViewHolder holder;

        // A holder is built only for a freshly inflated row; a recycled row reuses the holder
        // stored in its tag, which skips the findViewById lookups.
        if (view == null) {

            vi = mInflater.inflate(R.layout.message_item, parent, false);
            holder = new MessageViewHolder();

            // init views
            holder.mSendrIconView = (ImageView) vi.findViewById(R.id.message_icon);
            holder.mSendTimeView = (TextView) vi.findViewById(R.id.time);
            holder.mUserNameView = (TextView) vi.findViewById(R.id.user_name);
            holder.mUserIdView = (TextView) vi.findViewById(R.id.user_id);
            holder.mMessageTypeView = (TextView) vi.findViewById(R.id.message_type);
            holder.mContainerView = vi.findViewById(R.id.container);

            vi.setTag(holder);
        }
        else {

            holder = (MessageViewHolder) vi.getTag();
        }

        MessageItem curItem = mMessageItemList.get(position);

        // store some extra data in the holder
        holder.mId = curItem.mId;
        holder.mIsIncoming = curItem.mIsIncoming;

        // set view info
        holder.mSendTimeView.setText(Defines.getRelativeTime(curItem.mSendTime));
        if (curItem.mIsIncoming) {

            holder.mUserNameView.setText(mContext.getString(R.string.from) + ": " + curItem.mSenderName);
            holder.mUserIdView.setText(mContext.getString(R.string.user_id) + ": " + String.valueOf(curItem.mSenderId));
        }
        else {

            holder.mUserNameView.setText(mContext.getString(R.string.to) + ": " + curItem.mReceiverName);
            holder.mUserIdView.setText(mContext.getString(R.string.user_id) + ": " + String.valueOf(curItem.mReceiverId));
        }

        String messageType = mParentActivity.getFullMessageTypeString(curItem.mIsIncoming, curItem.mHasPicture, curItem.mHasMessage);
        holder.mMessageTypeView.setText(messageType);

        // An incoming message with an open time of 0 counts as unread. Both branches set every
        // typeface and the icon, because a recycled row would otherwise keep the bold style of an
        // earlier unread item.
        if (curItem.mIsIncoming && curItem.mOpenTime == 0) {

            holder.mSendTimeView.setTypeface(null, Typeface.BOLD);
            holder.mUserNameView.setTypeface(null, Typeface.BOLD);
            holder.mUserIdView.setTypeface(null, Typeface.BOLD);
            holder.mMessageTypeView.setTypeface(null, Typeface.BOLD);

            holder.mSendrIconView.setImageResource(R.drawable.ic_mail_black_24dp);
        }
        else {

            holder.mSendTimeView.setTypeface(null, Typeface.NORMAL);
            holder.mUserNameView.setTypeface(null, Typeface.NORMAL);
            holder.mUserIdView.setTypeface(null, Typeface.NORMAL);
            holder.mMessageTypeView.setTypeface(null, Typeface.NORMAL);

            holder.mSendrIconView.setImageResource(R.drawable.ic_drafts_black_24dp);
        }

        return vi;
    }

    /**
     * pos indexes the current list. UserName and UserId come from the sender for incoming items
     * and from the receiver for outgoing ones, matching what getView shows.
     */
    public void itemClicked(int pos) {

        MessageItem item = mMessageItemList.get(pos);

        Message msg = Message.obtain(mHandler);
        msg.what = Defines.MESSAGE_ITEM_CLICKED;
        Bundle bundle = new Bundle();
        bundle.putLong("ItemId", item.mId);
        bundle.putBoolean("Incoming", item.mIsIncoming);
        if (item.mIsIncoming) {

            bundle.putString("UserName", item.mSenderName);
            bundle.putLong("UserId", item.mSenderId);
        }
        else {

            bundle.putString("UserName", item.mReceiverName);
            bundle.putLong("UserId", item.mReceiverId);
        }

        bundle.putLong("SendTime", item.mSendTime);
        bundle.putLong("OpenTime", item.mOpenTime);
        bundle.putBoolean("HasPicture", item.mHasPicture);
        bundle.putBoolean("HasMessage", item.mHasMessage);
        bundle.putInt("DisplayTime", item.mDisplayTime);

        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Updates every item with the matching id, not only the first, and does not refresh the view.
     */
    public void updateMessageItem(long id, long openTime) {

        for (MessageItem item: mMessageItemList) {

            if (item.mId == id) {

                item.mOpenTime = openTime;
            }
        }
    }

    public void deleteMessageItem(long id) {

        for (MessageItem item: mMessageItemList) {

            if (item.mId == id) {

                // The break is required: removing from the LinkedList inside a for-each and then
                // continuing would throw ConcurrentModificationException on the next step.
                mMessageItemList.remove(item);
                break;
            }
        }
    }

    /**
     * Deletes the database row first, then drops the item from the list by id rather than by
     * position.
     */
    public void remove(int pos) {

        MessageItem item = mMessageItemList.get(pos);

        mDbAdapter.deleteMessage(item.mId);
        deleteMessageItem(item.mId);
    }

    public void addMessageItem(MessageItem item) {

        mMessageItemList.add(item);
    }

    public void addMessageItemToTop(MessageItem item) {

        mMessageItemList.addFirst(item);
    }

    public void clear() {

        mMessageItemList.clear();
    }

    /**
     * Returns the number of rows loaded.
     */
    public int PopulateAdapter(boolean incoming) {

        // Returning here happens before clear(), so the items already shown stay in place.
        if (mDbAdapter == null)
            return 0;

        clear();

        // The highest returned row id becomes the latest id for this direction. An empty or null
        // result leaves the adapter empty and keeps the previous latest id.
        ArrayList<MessageItem> msgItemList = mDbAdapter.GetMessageList(incoming, 0);
        int count = 0;
        if (msgItemList != null) {

            count = msgItemList.size();

            if (count > 0) {

                for (MessageItem item : msgItemList) {

                    addMessageItem(item);
                }

                keepLatestId(incoming, msgItemList);
            }
        }

        return count;
    }

    /**
     * Keeps the highest row id of the rows as the latest id for the direction.
     */
    private void keepLatestId(boolean incoming, ArrayList<MessageItem> msgItemList) {

        // Starting from 0, ids 7, 12 and 9 give 12; a list with only ids at or below 0 gives 0.
        long latestId = 0;
        for (MessageItem item : msgItemList)
            latestId = Math.max(latestId, item.mId);

        if (incoming)
            mLatestIncomingId = latestId;
        else
            mlatestOutgoingId = latestId;
    }

    /**
     * Returns how many new rows were fetched, or 0 when there is no database adapter or nothing is
     * newer.
     */
    public int updateMessageList(boolean incoming) {

        int count = 0;

        if (mDbAdapter == null)
            return count;

        // Existing rows are kept. The highest returned row id becomes the new latest id.
        ArrayList<MessageItem> msgItemList = mDbAdapter.GetMessageList(incoming, incoming ? mLatestIncomingId : mlatestOutgoingId);
        if (msgItemList != null) {

            count = msgItemList.size();
            if (count > 0) {

                keepLatestId(incoming, msgItemList);

                // Reversing before repeated addFirst keeps the fetched order. Fetched [A, B, C]
                // becomes [C, B, A]; adding C, then B, then A to the front leaves A, B, C above
                // the older rows.
                Collections.reverse(msgItemList);

                for (MessageItem msgItem : msgItemList) {

                    addMessageItemToTop(msgItem);
                }
            }
        }

        return count;
    }
}
