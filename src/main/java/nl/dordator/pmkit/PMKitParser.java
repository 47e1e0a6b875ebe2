/*
 * Base for parsers that turn a whole response body string into a result object.
 */
package nl.dordator.pmkit;

public abstract class PMKitParser {
	public abstract Object parse(String input);
}
