/*
 * Holds the track key name as a mutable public static string, so any code can change it at
 * runtime.
 */
package app.logging2;

public class TrackConfig {

    /**
     * track key名称
     */
    public static String trackKey = "dada_app_monitor_track";

}
