// Stand-in for the source-tracking SDK that the identity SDK reports to (not available here); it logs each report.
package source.tracker.report.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SourceTracker {
    public static void report(Context context, String sourceName, String version, String actionName, String json, Bundle reserve) {
        Log.d("SourceTracker", sourceName + " " + version + " " + actionName + " " + json);
    }
}
