/*
 * Shows a contact's id and name with an editable comment, and stores them through the activity's
 * database adapter when its button is pressed. Starting values come from the fragment arguments,
 * and saved instance state replaces them when present. onSaveInstanceState writes the same three
 * keys back, so a recreated fragment restores the edited comment. The button reads "update" when a
 * non-empty comment arrived and "add" otherwise. Either label runs the same click, which calls
 * addContact and passes its int result to actionAddContactCompleted.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AddOrUpdateContactFragment extends SendrBaseFragment {

    private long mUserId;
    private String mUserName;
    private EditText         mCommentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_or_update_contact,
                container, false);

        // These defaults apply only when there are neither arguments nor saved state; a bundle
        // missing a key yields 0 for the id and null for the strings.
        mUserId = 0;
        mUserName = "";

        String tmpComment = "";

        Bundle args = getArguments();

        if (args != null) {
            mUserId = args.getLong("UserId");
            mUserName = args.getString("UserName");
            tmpComment = args.getString("UserComment");
        }

        // saved instance state overrides args
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getLong("UserId");
            mUserName = savedInstanceState.getString("UserName");
            tmpComment = savedInstanceState.getString("UserComment");
        }

        TextView userIdView = (TextView) view.findViewById(R.id.user_id_text);
        userIdView.setText(String.valueOf(mUserId));

        TextView userNameView =
                (TextView) view.findViewById(R.id.user_name_text);
        // String.valueOf turns a null name into the text "null", so a missing UserName key shows
        // that word.
        userNameView.setText(String.valueOf(mUserName));


        mCommentView = (EditText) view.findViewById(R.id.comment_text);

        // A missing comment key gives null here, and the field is left empty.
        if (tmpComment != null) {
            mCommentView.setText(tmpComment);
        } else {
            mCommentView.setText("");
        }

        Button addContactBtn = (Button) view.findViewById(R.id.add_contact_btn);

        // A non-empty incoming comment selects the update label; for example, "" or null selects
        // the add label.
        if (tmpComment != null && !(tmpComment.isEmpty())) {
            addContactBtn.setText(getString(R.string.update_contact));
        } else {
            addContactBtn.setText(getString(R.string.add_contact));
        }

        addContactBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int result;

                SendrActivity parentActivity = (SendrActivity) getActivity();

                // The text is read at click time, so any edits made after the view was created are
                // stored.
                String tmpComment = mCommentView.getText().toString();

                result = parentActivity.mDbAdapter.addContact(mUserId,
                        mUserName, tmpComment);

                // The result is passed on unchanged; this fragment does not inspect it.
                parentActivity.actionAddContactCompleted(result);

            }
        });

        return view;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong("UserId", mUserId);
        savedInstanceState.putString("UserName", mUserName);

        // mCommentView is null if state is saved before onCreateView runs; writing "" then makes
        // the restored field empty.
        if (mCommentView != null) {
            savedInstanceState.putString("UserComment",
                    mCommentView.getText().toString());
        } else {
            savedInstanceState.putString("UserComment",
                    "");
        }
    }

}
