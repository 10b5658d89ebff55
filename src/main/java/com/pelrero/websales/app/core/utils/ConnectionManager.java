/*
 * Chooses one of three entries in Config.REMOTE_SERVERS from the hour offset that DateUtils
 * reports.
 */
package com.pelrero.websales.app.core.utils;

import com.pelrero.websales.app.Config;

public final class ConnectionManager {

    private static final int MSK_SERVER_NUMBER = 0;
    private static final int EKB_SERVER_NUMBER = 1;
    private static final int DV_SERVER_NUMBER = 2;

    /**
     * Offsets 1–4 map to index 0 and 5–8 map to index 1. Every other value, including 0, negatives
     * and 9 or more, falls to index 2.
     */
    public static String getServer() {
        int offset = DateUtils.getOffsetInHours();

        if (offset >= 1 && offset <= 4) {
            return Config.REMOTE_SERVERS[MSK_SERVER_NUMBER];
        }
        if (offset >= 5 && offset <= 8) {
            return Config.REMOTE_SERVERS[EKB_SERVER_NUMBER];
        }
        return Config.REMOTE_SERVERS[DV_SERVER_NUMBER];
    }
}
