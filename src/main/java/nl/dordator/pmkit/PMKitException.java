/*
 * A checked exception that only carries another throwable as its cause.
 */
package nl.dordator.pmkit;

public class PMKitException extends Exception {
	private static final long serialVersionUID = 1L;

	public PMKitException(Throwable cause) {
		super(cause);
	}
}
