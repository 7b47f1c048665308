package app.usagelimit;

/**
 * What was last blocked, for the block screens: the string resource of the message (0 for none)
 * and its argument.
 */
public class BlockStatus {
    public enum Status {
        CALL_BLOCKED
    }

    private static final BlockStatus INSTANCE = new BlockStatus();
    private Status status;
    /**
     * statusCode holds a string resource id.
     */
    private int statusCode;
    private String message;

    public static BlockStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the previous block; only the last one is kept, and all three fields change together
     * under the lock.
     */
    public synchronized void setStatus(Status status, int statusCode, String message) {
        this.status = status;
        this.statusCode = statusCode;
        this.message = message;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized int getStatusCode() {
        return statusCode;
    }

    public synchronized String getMessage() {
        return message;
    }
}
