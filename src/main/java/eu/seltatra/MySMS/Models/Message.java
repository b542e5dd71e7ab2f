/*
 * Represents one SMS with a raw long timestamp, a numeric type code and body text, and renders it
 * as a text line or a JsonMessage. The parent ContactThread is kept only to name the sender of
 * received messages. It is transient, so serialization does not follow it back into the thread.
 */
package eu.seltatra.MySMS.Models;

import eu.seltatra.MySMS.Helpers.Tools;

public class Message {

    /**
     * Only MESSAGE_TYPE_INBOX is treated as incoming below; every other code, including draft or
     * failed, is shown as sent by "ME".
     */
    public static final int MESSAGE_TYPE_ALL = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;

    private transient ContactThread parentContactThread;
    private long timeStamp;
    private int messageType;
    private String message;

    public Message(ContactThread parentContactThread, long timeStamp, int messageType, String message) {
        this.parentContactThread = parentContactThread;
        this.timeStamp = timeStamp;
        this.messageType = messageType;
        this.message = message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getFormattedTimeStamp() {
        return Tools.getSimpleDateFormat().format(timeStamp);
    }

    public String getMessageFrom() {
        // Incoming messages need a non-null parent thread. For example, inbox text from a nameless
        // "+123" gives "(+123)".
        return (messageType == MESSAGE_TYPE_INBOX)? "(" + parentContactThread.getNameOrNumber() + ")": "(ME)";
    }

    public String toTextString() {
        // Newlines are removed so each message fills one line in the thread text; "hi\nthere"
        // becomes "hithere".
        return getFormattedTimeStamp() + " " + getMessageFrom() + ": " + message.replace("\n", "");
    }

    public JsonMessage toJsonMessage() {
        return new JsonMessage(getFormattedTimeStamp(), (messageType == MESSAGE_TYPE_INBOX)? "RECEIVED": "SENT", message);
    }

}
