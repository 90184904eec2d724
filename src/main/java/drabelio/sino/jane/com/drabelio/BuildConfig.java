package drabelio.sino.jane.com.drabelio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "drabelio.sino.jane.com.drabelio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "v1.4.1";
}
