/*
 * Checked exception that adds no fields or messages; only its type carries meaning.
 */
package nl.dordator.pmkit;

public class PMKitAuthenticateException extends Exception {

	private static final long serialVersionUID = -8886782659502814576L;

}
