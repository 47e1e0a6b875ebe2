/*
 * A static helper that takes a YouTube link apart with android.net.Uri to find the video id.
 */
package nl.dordator.pmkit.utils;

import android.net.Uri;

public class PMKitYouTube {
    public static final String TAG = "PMKitYouTube";

    /**
     * The video id of a YouTube link: the v parameter of a watch link, else the last path part
     * (embed/ID, v/ID, youtu.be/ID). Throws IllegalArgumentException when there is none.
     */
    public static String getVideoId(String url) {
        Uri uri = Uri.parse(url);
        String videoId = uri.getQueryParameter("v");
        // Example: a watch link with v=abc gives abc from the query, and a short link ending in
        // /abc gives abc as its last segment. A watch link without v leaves the id null, which
        // then throws.
        if(videoId == null && !"watch".equals(uri.getLastPathSegment())) {
            videoId = uri.getLastPathSegment();
        }
        if(videoId == null || videoId.length() == 0) {
            throw new IllegalArgumentException("No video id in " + url);
        }
        return videoId;
    }
}
