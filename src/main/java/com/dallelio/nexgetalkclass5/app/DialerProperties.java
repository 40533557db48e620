package com.dallelio.nexgetalkclass5.app;

/**
 * Build-time switches of the dialer.
 */
public class DialerProperties {

    /** My Account lists its services (when the opcode's show_my_account also holds). */
    public static boolean SHOW_PACKAGES = true;
    /** Settings lists Account Details. */
    public static boolean SHOW_USER_ACCOUNT_DETAILS = true;
    /** Toasts on push and registration events, for debugging. */
    public static boolean SHOW_PUSH_NOTIFICATION_RECEIVED = false;
    /** Ignores the stored logout state, as if the user were always logged in. */
    public static boolean REMOVE_USER_CREDENTIAL = false;
}
