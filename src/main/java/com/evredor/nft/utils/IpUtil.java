/*
 * Finds a request's client address from proxy headers, checked in a fixed order, and falls back to
 * the socket address.
 */
package com.evredor.nft.utils;

import org.apache.commons.lang3.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The address a request came from.
 */
public class IpUtil {

    /**
     * Checked in this order, and the first header with a usable value wins.
     */
    private static final String[] HEADERS = {"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"};

    /**
     * The client's address: the first one a proxy header names, else the connection's.
     */
    public static String getIpAddress(HttpServletRequest request) {
        for (String header : HEADERS) {
            String ip = request.getHeader(header);
            if (!StringUtils.isBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
