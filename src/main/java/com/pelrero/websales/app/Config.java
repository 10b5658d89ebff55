package com.pelrero.websales.app;

/**
 * Build settings. REMOTE_SERVERS holds the sales servers as host:port, no scheme; the index is
 * the region ConnectionManager picks: 0 MSK, 1 EKB, 2 DV. Each is a port of this machine, where
 * the stand-in sales server can be started for that region.
 */
public final class Config {

    public static final String[] REMOTE_SERVERS = {
            "localhost:8090",
            "localhost:8091",
            "localhost:8092"
    };
}
