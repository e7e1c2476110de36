/*
 * Checked exception that FacePassHandler raises for null or too-small arguments, missing
 * initialization or authorization, and absent face images; some handler methods declare it, while
 * others throw it undeclared through their rethrow helper.
 */
package mcv.facepass;

/**
 * This exception represents a fatal runtime error, such as a null parameter
 * or an inconsistent method call.
 *
 */
public class FacePassException extends Exception {

    /**
     * Constructs a new {@code FacePassException} with a detail message.
     *
     * @param detailMessage
     *            a string containing details about the exception.
     */
    public FacePassException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code FacePassException} with the cause and the
     * detail message of {@code cause}.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public FacePassException(Throwable throwable) {
        // As with any Throwable built from a cause, the detail message becomes the cause's
        // toString() when the cause is not null.
        super(throwable);

    }

    /**
     * Constructs a new {@code FacePassException} with the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param detailMessage
     *            a string containing details about the exception.
     * @param throwable
     *            the cause of this exception.
     */
    public FacePassException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
