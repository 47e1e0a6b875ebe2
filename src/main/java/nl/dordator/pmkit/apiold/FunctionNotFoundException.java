/*
 * Exception with a fixed message for an unknown API function.
 */
package nl.dordator.pmkit.apiold;

public class FunctionNotFoundException extends Exception {
	private static final long serialVersionUID = -2319000277149181939L;

	public FunctionNotFoundException() {
		super("API Function not found");
	}
}
