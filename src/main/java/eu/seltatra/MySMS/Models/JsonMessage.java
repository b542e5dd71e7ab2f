/*
 * Serialization-only view of one Message, built by Message.toJsonMessage, with the timestamp
 * already formatted and the type reduced to "RECEIVED" or "SENT".
 */
package eu.seltatra.MySMS.Models;

public class JsonMessage {

    private String timeStamp;
    private String type;
    private String message;

    public JsonMessage(String timeStamp, String type, String message) {
        this.timeStamp = timeStamp;
        this.type = type;
        this.message = message;
    }

    public String getTimeStamp() { return timeStamp; }
    public String getType() { return type; }
    public String getMessage() { return message; }

}
