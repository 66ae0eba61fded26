package kz.mirevel.bureau;

public final class BuildConfig {
    public static final String APPLICATION_ID = "kz.mirevel.bureau";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 47;
    public static final String VERSION_NAME = "1.0.47";
}
