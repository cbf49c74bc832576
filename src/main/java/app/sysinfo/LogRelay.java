/*
 * Forwards rule events to a static listener, and drops them silently while none is set.
 */
package app.sysinfo;

import app.perf.callback.EventListener;

public class LogRelay {

    public static EventListener logger;


    public static void log(int ruleId, String callSite, String backtrace)
    {
        if(logger != null)
            logger.onEvent(ruleId,  callSite,  backtrace);
    }
}
