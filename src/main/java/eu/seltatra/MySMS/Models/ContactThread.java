/*
 * Holds one conversation: a phone number, an optional user name, and its messages. The live
 * Message list is transient, so Gson skips it. Call generateJsonMessages before serializing so the
 * converted copies in jsonMessages are written under the key "messages".
 */
package eu.seltatra.MySMS.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactThread {

    /**
     * Stays null until generateJsonMessages runs. It is a snapshot, so messages added later appear
     * only after calling it again.
     */
    @SerializedName(value = "messages")
    private List<JsonMessage> jsonMessages;

    private String number;
    private String user;

    /**
     * Only the constructor initialises this list; addMessage appends to it.
     */
    private transient List<Message> messages;

    public ContactThread(String number, String user) {
        this.number = number;
        this.user = user;
        this.messages = new ArrayList<>();
    }

    public String getNumber() {
        return number;
    }

    public String getUser() {
        return user;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(Message message) {
        this.messages.add(message);
    }

    public String getNameOrNumber() {
        // For example, with user null and number "+123", this returns "+123".
        return (user == null)? number: user;
    }

    public String toTextString() {
        String ans = "";
        ans += (user != null)? user: "";
        // A null user still leaves the leading space, giving " (+123): " then a newline.
        ans += " (" + number + "): \n";
        for(Message message : messages) {
            ans += "\t" + message.toTextString() + "\n";
        }
        return ans;
    }

    public void generateJsonMessages() {
        // Replaced rather than appended to, so repeated calls never duplicate entries.
        jsonMessages = new ArrayList<>();
        for(Message m : messages) {
            jsonMessages.add(m.toJsonMessage());
        }
    }
}
