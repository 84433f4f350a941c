/*
 * Holds one message's fields as public mutable values, each set once from the matching constructor
 * argument with no checks.
 */
package com.zensarix.android.sendr;

public class MessageItem {
    public long mId;
    /**
     * Times are stored exactly as given; no unit is enforced here.
     */
    public long mSendTime;
    public long mOpenTime;
    public long mSenderId;
    public String mSenderName;
    public long mReceiverId;
    public String mReceiverName;
    public boolean mHasPicture;
    public boolean mHasMessage;
    public boolean mIsIncoming;
    public int mDisplayTime;


    /**
     * Arguments map one-to-one, in declaration order, to the fields above; null names are stored
     * as given.
     */
    public MessageItem(
            long id,
            long sendTime,
            long openTime,
            long senderId,
            String senderName,
            long receiverId,
            String receiverName,
            boolean hasPicture,
            boolean hasMessage,
            boolean isIncoming,
            int displayTime) {
        mId = id;
        mSendTime = sendTime;
        mOpenTime = openTime;
        mSenderId = senderId;
        mSenderName = senderName;
        mReceiverId = receiverId;
        mReceiverName = receiverName;
        mHasPicture = hasPicture;
        mHasMessage = hasMessage;
        mIsIncoming = isIncoming;
        mDisplayTime = displayTime;
    }
}
