/*
 * Abstract holder that passes one object between callers by a long key. put clears the map first,
 * so only the latest entry survives and get returns null for any other key.
 */
package nl.dordator.pmkit.utils;

import java.util.HashMap;

public abstract class PMKitDataHelper {
    public static final String TAG = "PMKitDataHelper";
    public static final String KEY = "key";

    private HashMap<Long, Object> references = new HashMap<Long, Object>();

    protected PMKitDataHelper () {

    }

    /**
     * Returns the instance of this helper.
     */
    public abstract PMKitDataHelper getInstance();

    public void put(long key, Object object) {
        references.clear();
        references.put(key, object);
    }

    public Object get(long key) {
        return references.get(key);
    }
}
