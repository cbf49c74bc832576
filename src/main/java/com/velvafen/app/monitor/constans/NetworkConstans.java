/*
 * Default log hosts for online and dev, and the default logging path appended to them.
 */
package com.velvafen.app.monitor.constans;

public interface NetworkConstans {

    String API_HOST_LOG_ONLINE = "https://log.monitor.example/";

    String API_HOST_LOG_DEV = "http://log-dev.monitor.example/";

    String MONITOR_PATH = "v1/dada/logging";

}
