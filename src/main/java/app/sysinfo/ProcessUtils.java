/*
 * Finds the name of the running process and decides whether it is the app's main process. On API
 * 28 and later the platform call is tried first. When it yields nothing, the name is read from
 * this pid's cmdline entry under /proc. isMainProcess compares that name with the package name
 * from SystemInfo, because the main process runs under the package name.
 */
package app.sysinfo;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessUtils {

    public static String getProcessName() {
        // Starting from "" lets older API levels and an empty platform answer both reach the /proc
        // fallback.
        String processName = "";
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        int pid = android.os.Process.myPid();
        return getProcessNameByPid(pid);

    }

    /**
     * cmdline holds NUL-separated arguments, so the first NUL ends the name. At most 64 chars are
     * read. A missing file, a read error or empty content gives "".
     */
    public static String getProcessNameByPid(int pid) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String processName = "";
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"));
            bufferedReader = new BufferedReader(inputStreamReader);
            char[] buffer = new char[64];
            bufferedReader.read(buffer);
            int length = 0;
            for (int i = 0; i < buffer.length; ++i) {
                if (0 != buffer[i]) length++;
                else break;
            }
            processName = new String(buffer, 0, length);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return processName;
    }


    /**
     * Any exception, including a failed package lookup, makes the check answer true, so callers
     * then treat the process as the main one.
     */
    public static boolean isMainProcess() {
        try {
            String packageName = SystemInfo.getPackageName();
            if (PerfLog.isEnabled()) {
                PerfLog.logTagged("RuleFetch", "package name = " + packageName);
            }
            // The name is trimmed so surrounding whitespace does not break the equality check.
            String processName = ProcessUtils.getProcessName().trim();
            return TextUtils.equals(packageName, processName);
        } catch (Throwable e) {
        }
        return true;
    }
}
