/*
 * Signals a failed API call; statusCode stays -1 unless a code is given.
 */
package nl.dordator.pmkit.apiold;

public class ApiException extends Exception {
	private static final long serialVersionUID = -7958844569331339751L;

	private int statusCode = -1;
		
	public ApiException(int statusCode, String message) {
		// The code prefixes the message, e.g. (404, "Not found") gives "404 Not found".
		super(statusCode + " " + message);
		this.statusCode = statusCode;
	}
	
	public ApiException(String message) {
		super(message);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
