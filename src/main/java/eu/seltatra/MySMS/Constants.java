/*
 * Holds the distinct request codes 1 to 4 that tell permission and directory results apart, and
 * the key strings under which settings are stored.
 */
package eu.seltatra.MySMS;

public class Constants {
  public static final int MULTIPLE_PERMISSION_REQUEST_CODE = 1;
  public static final int WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 2;
  public static final int DIRECTORY_SAVE_REQUEST_CODE = 3;
  public static final int DIRECTORY_SELECT_REQUEST_CODE = 4;

  public static String PREF_LAST_SAVE = "last_save";
  public static String PREF_EMAIL_ADDRESS = "email_address";
  public static String PREF_SAVE_LOC = "application_folder";
  public static String PREF_DEV_PAY_LOAD = "endecyek";
}
