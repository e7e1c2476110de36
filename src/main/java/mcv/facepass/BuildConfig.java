package mcv.facepass;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "mcv.facepass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "year";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from default config.
  public static final int authDuration = 36500;
  // Field from default config.
  public static final boolean mcvSafeAuth = false;
}
