/*
 * A mutable holder that a parser fills through its setters. Only the message has a getter; status
 * and data can be set but not read.
 */
package nl.dordator.pmkit.api;

/**
 * The JSON envelope {"status": int, "message": text, "data": any}.
 */
public class PMKitJSONResponse {
	private int status;
	private String message;
	private Object data;

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
