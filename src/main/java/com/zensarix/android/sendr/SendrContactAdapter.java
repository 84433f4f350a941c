/*
 * Feeds a ListView with contact rows loaded from SendrDbAdapter, each showing a labelled name, id
 * and comment. PopulateAdapter must run before any row is drawn: it replaces the in-memory list
 * and sets whether the list serves message composing. Taps on a row (through itemClicked) or on a
 * row's compose icon are reported as Handler messages carrying the contact id. The what code and
 * the extra fields depend on that compose mode. remove deletes a contact from the database and
 * then from the list.
 */
package com.zensarix.android.sendr;

import android.content.Context;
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
import java.util.LinkedList;

public class SendrContactAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;
    private SendrDbAdapter mDbAdapter;
    /**
     * From this adapter's own context.
     */
    private LayoutInflater mInflater = null;
    /**
     * This boxed flag is set only by PopulateAdapter. getView unboxes it, so it must be set before
     * any row is drawn.
     */
    private Boolean mFromCompose;

    /**
     * Holds the rows in display order. The positions passed to getItem, getView, itemClicked and
     * remove all index into this list.
     */
    private LinkedList<ContactItem> mContactItemList = new LinkedList<ContactItem>();

    public SendrContactAdapter(Context c, SendrDbAdapter dbAdapter, Handler handler)
    {
        mContext = c;
        mDbAdapter = dbAdapter;
        mHandler = handler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mContactItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mContactItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the item id, so an id changes when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        // A recycled row keeps its holder in the view tag, which avoids repeating the findViewById
        // lookups. A new row is inflated and given a holder.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.contact_item, parent, false);
            viewHolder = new ContactViewHolder();
            viewHolder.mComposeIconView = (ImageView) convertView.findViewById(R.id.compose_message_btn);
            viewHolder.mUserNameView = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.mUserIdView = (TextView) convertView.findViewById(R.id.user_id);
            viewHolder.mCommentView = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.mUserSectionView = convertView.findViewById(R.id.user_section);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        ContactItem curItem = mContactItemList.get(position);

        viewHolder.mUserNameView.setText(mContext.getString(R.string.user_name) + ": " + curItem.mContactName);
        viewHolder.mUserIdView.setText(mContext.getString(R.string.user_id) + ": " +String.valueOf(curItem.mContactId));
        viewHolder.mCommentView.setText(mContext.getString(R.string.comment) + ": " + curItem.mComment);

        // Set up the click listener for the compose icon
        if (mFromCompose)
        {
            // In compose mode the icon is hidden but keeps its space, since itemClicked then sends
            // the compose code anyway. Otherwise each bind replaces the listener with one for this
            // row's contact, which is needed because rows are recycled.
            viewHolder.mComposeIconView.setVisibility(View.INVISIBLE);
        } else
        {
            viewHolder.mComposeIconView.setOnClickListener(new ComposeIconClicked(curItem.mContactId));
        }


        return convertView;
    }

    public class ComposeIconClicked implements View.OnClickListener
    {
        long mContactId;

        public ComposeIconClicked(long contactId)
        {
            mContactId = contactId;
        }

        @Override
        public void onClick(View v)
        {
            // Compose message to the designated user (603)
            Message msg = Message.obtain(mHandler);
            // Message.obtain(mHandler) sets the handler as the target, and the bundle carries only
            // the contact id under "ContactId".
            msg.what = Defines.COMPOSE_ICON_CLICKED;
            Bundle bundle = new Bundle();
            bundle.putLong("ContactId", mContactId);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void itemClicked(int pos)
    {
        // Item was clicked, show view contact details
        ContactItem item = mContactItemList.get(pos);
        Bundle bundle = new Bundle();
        Message msg = Message.obtain(mHandler);
        // In compose mode a row tap is reported exactly like a compose-icon tap. Otherwise
        // CONTACT_ITEM_CLICKED carries the id, name and comment.
        if (mFromCompose)
        {
            msg.what = Defines.COMPOSE_ICON_CLICKED;
            bundle.putLong("ContactId", item.mContactId);
        } else
        {
            msg.what = Defines.CONTACT_ITEM_CLICKED;
            bundle.putLong("ContactId", item.mContactId);
            bundle.putString("ContactName", item.mContactName);
            bundle.putString("ContactComment", item.mComment);
        }
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public void deleteContactItem(long contactId)
    {
        // Remove it from the list
        for (ContactItem item : mContactItemList)
        {
            // Only the first contact with this id is removed. The break right after remove ends
            // the for-each loop, whose iterator could otherwise throw
            // ConcurrentModificationException on its next step.
            if (item.mContactId == contactId)
            {
                mContactItemList.remove(item);
                break;
            }
        }
    }

    public void remove(int pos)
    {
        // Delete the contact at this list position from the database and the list
        ContactItem item = mContactItemList.get(pos);

        // The database row is deleted before the list entry, and the list entry is then found
        // again by contact id rather than by pos.
        mDbAdapter.deleteContact(item.mContactId);

        deleteContactItem(item.mContactId);
    }

    public void clear()
    {
        mContactItemList.clear();
    }

    // Load up the adapter with the currently available items
    public int PopulateAdapter(boolean forCompose)
    {
        // Set up whether this page is for compose/send or not
        mFromCompose = forCompose;

        // Without a database adapter the mode flag is still set, but the existing items are kept
        // and 0 is returned.
        if (mDbAdapter == null)
            return 0;

        // Clearing first means repeated calls replace the list rather than append to it. A null or
        // empty result leaves the list empty and returns 0.
        clear();

        // Get the contact list from the db adapter
        ArrayList<ContactItem> contactList = mDbAdapter.getContactList();

        // Now add them to the adapter
        int count = 0;
        if (contactList != null)
        {
            count = contactList.size();
            if (count > 0) {
                for (ContactItem item : contactList) {
                    mContactItemList.add(item);
                }
            }
        }

        return count;
    }

}
