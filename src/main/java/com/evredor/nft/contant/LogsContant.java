/*
 * Logger category names; Test2Controller gets its API logger by passing API_LOG to LoggerFactory.
 */
package com.evredor.nft.contant;

public class LogsContant {
    public static final String API_LOG = "API_LOG";

    public static final String TASK_LOG = "TASK_LOG";

    public static final String WS_LOG = "WS_LOG";

    public static final String ADMIN_LOG = "ADMIN_LOG";

    public static final String ADOP_LOG = "ADOP_LOG";
}
