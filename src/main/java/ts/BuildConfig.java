package ts;

/** Build settings of the app (the Maven build's counterpart of a generated BuildConfig). */
public final class BuildConfig {
    /** Debug builds log every request and run in full function mode. */
    public static final boolean DEBUG_MODE = false;
}
