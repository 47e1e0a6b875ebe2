/*
 * Fetches small text bodies over HTTP GET and reads them as a store URL, an integer version code,
 * a raw message, or an APK link scraped from HTML. Every read goes through getResponseString,
 * which keeps the last body and its URL, so repeated calls on one URL download only once.
 * getAPKUrl forces a fresh fetch, which also replaces the cached body. A non-200 status or an I/O
 * error surfaces as null, or as 0 for the version code.
 */
package nl.dordator.pmkit.updatechecker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import nl.dordator.pmkit.PMKit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateParser {
    public static final String TAG = "PMKit-UpdateParser";
    
    /**
     * Holds one response at a time; the two fields are valid only together and are replaced
     * whenever another URL or a reload is fetched.
     */
    private String responseString = null;
    private String responseUrl = null;
    
    public String getMessage(String url) {
        try {
            return getResponseString(url);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return null;
    }
    
    public int getVersionCode(String url) {
        try {
            // Expects the whole body to be a bare integer. Lines are joined, so "15" followed by a
            // newline parses, but " 15", any text, or a failed fetch returns 0.
            return Integer.parseInt(getResponseString(url));
        } catch (NumberFormatException nfe) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return 0;
    }
    
    public String getUpdateUrl(String url) {
        try {
            // Any body that java.net.URL accepts counts as an update URL; a body like "15" has no
            // protocol and so yields null.
            URL updateUrl = new URL(getResponseString(url));
            return updateUrl.toString();
        } catch (MalformedURLException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return null;
    }
    
    private String getResponseString(String url) throws ClientProtocolException, IOException {
        return getResponseString(url, false);
    }
    
    private String getResponseString(String url, boolean reload) throws ClientProtocolException,
            IOException {
        if (this.responseString == null || reload || !url.equals(this.responseUrl)) {
            HttpResponse response = getHttpResponse(url);
            if (response == null) {
                throw new IOException("Unexpected HTTP status");
            }
            HttpEntity entity = response.getEntity();
            
            InputStream inputStream = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = new String();
            
            StringBuilder responseBuilder = new StringBuilder();
            
            // readLine drops line terminators, so a multi-line body becomes one string with no
            // separators.
            while ((line = br.readLine()) != null) {
                responseBuilder.append(line);
            }
            
            if (PMKit.isLogEnabled()) {
                Log.d(TAG, "Response: " + responseBuilder.toString());
            }
            
            this.responseString = responseBuilder.toString();
            this.responseUrl = url;
        }
        
        return this.responseString;
    }
    
    private HttpResponse getHttpResponse(String url) throws ClientProtocolException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        
        HttpResponse response = httpclient.execute(httpget);
        if (PMKit.isLogEnabled()) {
            Log.d(TAG, "Status: " + response.getStatusLine());
        }
        
        // Only 200 counts as success; the caller turns the null return into an IOException.
        if (response.getStatusLine().getStatusCode() != 200) {
            response = null;
        }
        
        return response;
    }
    
    /**
     * This method searches the Installeer link on an HTML page and returns
     * the url.
     */
    public String getAPKUrl(String url) {
        String html;
        try {
            html = getResponseString(url, true);
            
            String startTag = "<a href=\"";
            // A missing start tag makes indexOf return -1, so cutoffStart becomes 8, one less than
            // the tag length, and the check below returns null. A missing end marker gives -1,
            // which is also below cutoffStart.
            int cutoffStart = html.indexOf(startTag) + startTag.length();
            
            String endTag = "\">Installeer";
            int cutoffEnd = html.indexOf(endTag);
            if (cutoffStart < startTag.length() || cutoffEnd < cutoffStart) {
                return null;
            }
            
            // The text between the first anchor on the page and the end marker is taken as the
            // path, so the install link must be the first anchor and must use a root-relative
            // href.
            String path = html.substring(cutoffStart, cutoffEnd);
            URL downloadUrl = new URL(url);
            
            String apkUrl = downloadUrl.getProtocol() + "://" + downloadUrl.getAuthority() + path;
            
            return apkUrl;
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        
        return null;
    }
}
