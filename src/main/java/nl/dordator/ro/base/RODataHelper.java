/*
 * Hands objects from one screen to the next through a single process-wide map. A caller stores an
 * object under a key, often a random UUID from getKey, and the receiver fetches it once: every get
 * removes the entry, so a second get for the same key returns null. The typed getters all go
 * through get, so they consume the entry even when its type does not match.
 */
package nl.dordator.ro.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import nl.dordator.ro.models.Article;
import nl.dordator.ro.models.Episode;
import nl.dordator.ro.models.Image;
import nl.dordator.ro.models.ListItem;

public class RODataHelper {
	
	public static final String TAG = "RODataHelper";

    private static RODataHelper instance = null;
    /**
     * Entries live only in memory; one that is never fetched stays until it is removed or
     * replaced, and a put under an existing key replaces the earlier object.
     */
    private HashMap<String, Object> references = new HashMap<String, Object>();

    private RODataHelper() {
    }

    static public RODataHelper getInstance() {
        if (instance == null) {
            instance = new RODataHelper();
        }

        return instance;
    }

    public void put(String key, Object object) {
    	references.put(key, object);
    }
    
    /**
     * An unknown key returns null, and the remove that follows has no effect.
     */
    public Object get(String key) {
    	Object object = references.get(key);
    	remove(key);
    	return object;
    }
    
    public void remove(String key) {
    	references.remove(key);
    }
    
    public void putArticle(String key, Article article) {
    	put(key, article);
    }
    
    public void putEpisode(String key, Episode episode) {
    	put(key, episode);
    }

    public void putImages(String key, List<Image> images) {
    	put(key, images);
    }

    public void putArticles(String key, List<ListItem> feedItems) {
    	put(key, feedItems);
    }
    
    /**
     * An Article is returned as is; any other value, or a missing key, gives null.
     */
    public Article getArticle(String key) {
    	Object object = get(key);
    	if(object instanceof Article) {
    		object = (Article) object;
    	} else {
    		object = null;
    	}
    	return (Article) object;
    }
    
    public Episode getEpisode(String key) {
    	Object object = get(key);
    	if(object instanceof Episode) {
    		object = (Episode) object;
    	} else {
    		object = null;
    	}
    	return (Episode) object;
    }
    
    public List<Image> getImages(String key) {
    	Object object = get(key);
    	// Only checks that the value is a List; the types of its elements are not checked.
    	if(object instanceof List<?>) {
    		object = (List<?>) object;
    	} else {
    		object = null;
    	}
    	return (List<Image>) object;
    }

    public List<ListItem> getArticles(String key) {
    	Object object = get(key);
    	if(object instanceof List<?>) {
    		object = (List<?>) object;
    	} else {
    		// Unlike the other getters, a missing or non-list value gives an empty list, so
    		// callers can iterate without a null check.
    		object = new ArrayList<ListItem>();
    	}
    	return (List<ListItem>) object;
    }

    static public String getKey() {
		// A random UUID per hand-off keeps separate transfers from overwriting each other's
		// entries.
		return UUID.randomUUID().toString();
	}
}
