package com.pelvavex.photosuit.util;

public class PermissionCodes {
    /** Preference keys set from the content server's answers. */
    public static final String NO_SERVICE = "no_service";
    public static final String ADS_REMOVED = "ads_removed";

    /** Request code of the storage permission dialog. */
    public static final int WRITE_STORAGE = 101;
}
