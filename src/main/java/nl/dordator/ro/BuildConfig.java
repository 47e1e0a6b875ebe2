package nl.dordator.ro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
