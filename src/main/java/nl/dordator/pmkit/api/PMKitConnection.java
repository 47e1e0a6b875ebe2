/*
 * The base of the api package's requests. A subclass fills in the HTTP method, the target URL and
 * the client in the shared fields, and posts its outcome through the Handler.
 */
package nl.dordator.pmkit.api;

import android.os.Handler;

import java.io.IOException;

import nl.dordator.pmkit.apiold.ApiException;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A request that api.PMKitConnectionManager runs; subclasses fetch in getResponse and report
 * through the handler.
 */
public abstract class PMKitConnection implements Runnable {
	protected Handler handler;
	protected int method;
	protected String url;
	protected DefaultHttpClient httpClient;

	/**
	 * Gives the response as text. Runnable.run cannot throw these checked exceptions, so a
	 * subclass's run must catch them.
	 */
	protected abstract String getResponse() throws IOException, ApiException;
}
