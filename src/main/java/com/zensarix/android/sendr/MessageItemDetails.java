/*
 * Plain value holder for one message record: the record and message ids, sender and receiver ids
 * and names, a type code, send, receive and open times, picture and text flags, and a display
 * time. Every field is public and can be changed after construction.
 */
package com.zensarix.android.sendr;

public class MessageItemDetails
{
    public long mId;
    public long mMessageId;
    public long mSenderId;
    public long mReceiverId;
    public long mSendTime;
    public long mReceiveTime;
    public long mOpenTime;
    public boolean mHasPicture;
    public String mSenderName;
    public String mReceiverName;
    public boolean mHasMessage;
    public int mType;
    public int mDisplayTime;

    /**
     * The arguments come in a different order from the field declarations: sender name follows
     * sender id, and receiver name and type follow receiver id. Callers must follow this
     * signature, not the field order.
     */
    public MessageItemDetails(long id, long messageId, long senderId, String senderName,
                              long receiverId, String receiverName, int type, long sendTime,
                              long receiveTime, long openTime, boolean hasPicture, boolean hasMessage,
                              int displayTime)
    {
        mId = id;
        mMessageId = messageId;
        mSenderId = senderId;
        mSenderName = senderName;
        mReceiverId = receiverId;
        mReceiverName = receiverName;
        mType = type;
        mSendTime = sendTime;
        mReceiveTime = receiveTime;
        mOpenTime = openTime;
        mHasPicture = hasPicture;
        mHasMessage = hasMessage;
        mDisplayTime = displayTime;
    }
}
