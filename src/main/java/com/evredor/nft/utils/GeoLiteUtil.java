/*
 * Answers every IP address with an empty place, which callers read as a location that isn't known.
 */
package com.evredor.nft.utils;

/**
 * Stand-in for the place-by-IP lookup in a GeoLite city database. That database is an outside file
 * that can't be had here, so every address is answered as one the database doesn't know: an empty
 * place.
 */
public class GeoLiteUtil {

    /**
     * The place the address is in; empty when it is not known.
     */
    public static String getIpAddr(String ip) {
        return "";
    }
}
