/*
 * Keeps one shared cookie-store holder, created on the first getInstance call. While no store has
 * been set, getCookieStore returns a new, empty BasicCookieStore on each call without keeping it.
 */
package nl.dordator.pmkit;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class PMKitCookieStore {
    private static PMKitCookieStore instance;
    private CookieStore cookieStore;
    
    private PMKitCookieStore() {}
    
    public static PMKitCookieStore getInstance() {
    	if(instance==null) {
    		instance = new PMKitCookieStore();
    	}
    	return instance;
    }
    
    public CookieStore getCookieStore() {
    	return (cookieStore!=null)? cookieStore : new BasicCookieStore();
    }
    
    public void setCookieStore(CookieStore cs) {
    	this.cookieStore = cs;
    }
}
