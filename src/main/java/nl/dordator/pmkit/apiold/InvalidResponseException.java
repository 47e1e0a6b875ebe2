/*
 * Raised when a response lacks an expected envelope field.
 */
package nl.dordator.pmkit.apiold;

public class InvalidResponseException extends Exception {
	private static final long serialVersionUID = -3628120536497861124L;

	public InvalidResponseException(String message) {
		super(message);
	}
}
