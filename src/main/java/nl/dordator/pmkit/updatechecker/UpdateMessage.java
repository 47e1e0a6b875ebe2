/*
 * An immutable pair of a message text and an optional link. The one-argument constructor leaves
 * the url null, so getUrl returns null for a message without an update.
 */
package nl.dordator.pmkit.updatechecker;

/**
 * A message for the user, with the url of the update when there is one.
 */
public class UpdateMessage {
    private String message;
    private String url;
    
    public UpdateMessage(String message) {
        this(message, null);
    }
    
    public UpdateMessage(String message, String url) {
        this.message = message;
        this.url = url;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getUrl() {
        return url;
    }
}
