/*
 * Public fields only: cached view references for one message row, plus that row's id and whether
 * it is incoming. The class has no behaviour of its own.
 */
package com.zensarix.android.sendr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {
    public View mContainerView;
    public TextView mUserNameView;
    public TextView mUserIdView;
    public TextView mMessageTypeView;
    public TextView mSendTimeView;
    public ImageView mSendrIconView;
    public long mId;
    public boolean mIsIncoming;
}
