/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package nl.dordator.ro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "nl.roos.mijnregio.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "nl.dordator.ro.permission.MAPS_RECEIVE";
    }
}
