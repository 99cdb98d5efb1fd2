package app.ang;

/**
 * Server address and the names of the app's preference file and keys.
 */
public class Constants {

    /**
     * Base address of the HR server; every endpoint name is appended to it, so it ends with '/'.
     * The system property app.ang.baseurl overrides the default, which points at this machine.
     */
    public static final String BASEURL = System.getProperty("app.ang.baseurl", "http://localhost:18080/");

    /**
     * Name of the SharedPreferences file that holds the login details.
     */
    public static final String PREF = "ang_login_pref";

    // Key names in PREF. Each differs from the literal keys the screens also keep in PREF
    // ("last_version", "trip_id", "attendence_id").
    public static final String TOKEN_ID = "login_token_id";
    public static final String EMP_ID = "login_emp_id";
    public static final String EMP_CODE = "login_emp_code";
    public static final String EMP_NAME = "login_emp_name";
    public static final String IS_LOGIN = "is_logged_in";
    public static final String DEVICE_INFO_DEVICE = "device_info_device";
}
