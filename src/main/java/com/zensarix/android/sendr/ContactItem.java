/*
 * Holds one contact's numeric ID, display name and comment. The constructor sets them, and code in
 * the same package reads them directly.
 */
package com.zensarix.android.sendr;

public class ContactItem {
    String mContactName;
    String mComment;
    long mContactId;

    public ContactItem(long contactId, String contactName, String comment) {
        this.mContactId = contactId;
        this.mContactName = contactName;
        this.mComment = comment;
    }
}
