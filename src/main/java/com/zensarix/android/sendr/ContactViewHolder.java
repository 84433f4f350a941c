/*
 * Holds direct references to one contact row's name, ID, comment, compose icon and row-section
 * views, as public fields to be filled and read by other code.
 */
package com.zensarix.android.sendr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    public  TextView    mUserNameView;
    public  TextView    mUserIdView;
    public TextView     mCommentView;
    public ImageView    mComposeIconView;
    public View         mUserSectionView;
}
