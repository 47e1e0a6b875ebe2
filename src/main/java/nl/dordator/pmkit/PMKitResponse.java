/*
 * A plain holder whose two text fields a parser fills through the setters and callers read back;
 * both start as null.
 */
package nl.dordator.pmkit;

/**
 * A server answer with a status ("OK" on success) and a message.
 */
public class PMKitResponse {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
