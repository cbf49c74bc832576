/*
 * Collects device and app facts: package name, version, total memory, CPU model, peak CPU
 * frequency and ROM version. Each is kept in a public static field after its first lookup. Lookups
 * take the app Context from PerfAgent, read sysfs and /proc files, run a shell command or read
 * hidden system properties through reflection. Failures become an empty string, "0" or a caller's
 * default instead of an exception. Numeric values go through formatRatio, which divides and prints
 * one decimal place with a per-thread DecimalFormat.
 */
package app.sysinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import perf.core.PerfAgent;

public class SystemInfo {

    /**
     * Cached results, null until their getter first runs; totalMemory is reused only once it holds
     * a non-empty value.
     */
    public static String cpuModel;
    public static String cpuMaxFreq;
    public static String totalMemory;

    /**
     * An empty string here means not looked up yet, so an empty or failed lookup is simply retried
     * on the next call.
     */
    public static String versionName  = "";
    public static String versionCode  = "";
    public static String packageName  = "";

    public static String romVersion;

    /**
     * Set after the first lookup so that a null or empty result is cached as well and the lookup
     * is not repeated.
     */
    public static boolean romVersionLoaded;
    public static boolean cpuModelLoaded;
    public static boolean cpuMaxFreqLoaded;

    /**
     * Tries the agent's context first and falls back to ContextHolder when it is null. Any
     * exception, for example when both contexts are null, returns "" and caches nothing.
     */
    public static String getPackageName()
    {
        String result = "";
        try
        {
            if (TextUtils.isEmpty(SystemInfo.packageName))
            {
                Context context = PerfAgent.getInstance().getAppContext();
                if (context == null)
                {
                    context = ContextHolder.getAppContext();
                }
                String packageName = context.getPackageName();
                SystemInfo.packageName = emptyIfNull(packageName);
            }
            return SystemInfo.packageName;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own. The pattern "0.0" keeps at
     * least one integer digit and one fractional digit, so 3.75 prints as "3.8".
     */
    public static ThreadLocal<DecimalFormat> decimalFormat = new ThreadLocal<DecimalFormat>()
    {
        @Override
        public DecimalFormat initialValue()
        {
            try
            {
                return new DecimalFormat("0.0");
            }
            catch (Exception e)
            {
                return new DecimalFormat("0.0");
            }
        }
    };

    /**
     * A zero denominator returns "0" without dividing. Otherwise 4294967296 / 1073741824 gives
     * 4.0, printed as "4.0".
     */
    public static String formatRatio(double numerator, long denominator)
    {
        if (denominator != 0)
        {
            try
            {
                return decimalFormat.get().format(numerator / denominator);
            }
            catch (Exception e)
            {
                return "0";
            }
        }
        else
        {
            return "0";
        }
    }

    /**
     * Returns total RAM in GiB as text, for example 3221225472 bytes gives "3.0". A cached
     * non-empty value is returned at once, and an exception returns "0" without caching.
     */
    public static String getTotalMemory(Context context)
    {
        try
        {
            if (!TextUtils.isEmpty(totalMemory))
            {
                return totalMemory;
            }
            android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);

            // Below API 16 the total stays 0, so "0.0" is cached and returned.
            long total = 0;
            if (Build.VERSION.SDK_INT >= 16)
            {
                total = info.totalMem; // 在API16及以上的机器上执行新方法
            }
            totalMemory = formatRatio(total, 1024 * 1024 * 1024);

            PerfLog.logDebug("OSUtils", "getTotalMemory = " + totalMemory);
            return totalMemory;
        }
        catch (Exception e)
        {
        }

        return "0";
    }

    /**
     * TextUtils.isEmpty covers both null and "", so the result is never null.
     */
    public static String emptyIfNull(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            str = "";
        }
        return str;
    }

    /**
     * SystemProperties is not part of the public SDK, so its static get(String) is found by
     * reflection, and the class object passed to invoke is ignored for a static method. Any
     * reflection failure prints the trace and returns the default. An empty property value also
     * yields the default.
     */
    public static String getSystemProperty(String propName, String defaultValue)
    {
        String value = defaultValue;
        try
        {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getDeclaredMethod("get", String.class);
            value = (String) mtd.invoke(clz, propName);
            if (TextUtils.isEmpty(value))
            {
                value = defaultValue;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return defaultValue;
        }
        return value;
    }

    /**
     * Uses only the agent's context, with no ContextHolder fallback. versionCode is cached as a
     * decimal string. A failed lookup or a null PackageInfo returns "" and caches nothing.
     */
    public static String getVersionCode()
    {
        String result = "";
        try
        {
            if (TextUtils.isEmpty(versionCode)) {
                Context context = PerfAgent.getInstance().getAppContext();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo pInfo = packageManager.getPackageInfo(SystemInfo.getPackageName(), 0);
                if (pInfo == null) return "";
                versionCode = pInfo.versionCode + "";
            }
            return versionCode;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Follows the same flow as getVersionCode, but caches the versionName string.
     */
    public static String getVersionName()
    {
        String result = "";
        try
        {

            if (TextUtils.isEmpty(versionName))
            {
                Context context = PerfAgent.getInstance().getAppContext();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo pInfo = packageManager.getPackageInfo(SystemInfo.getPackageName(), 0);
                if (pInfo == null) return "";
                versionName = pInfo.versionName + "";
            }
            return versionName;
        }
        catch (Exception e)
        {
        }
        return result;
    }


    /**
     * Once the flag is set, later calls return the first result, even one computed when no
     * frequency file existed.
     */
    public static String getCpuMaxFreq()
    {
        if (!TextUtils.isEmpty(cpuMaxFreq) || cpuMaxFreqLoaded)
        {
            return cpuMaxFreq;
        }

        long maxFreq = 0;

        int cpuCount = getCpuCount();
        // The path is built before the count is checked. With a count of 0 it names cpu-1, which
        // the guard below never opens.
        final File file = new File("/sys/devices/system/cpu/cpu" + (cpuCount - 1) + "" + "/cpufreq/cpuinfo_max_freq");
        // the last CPU's max frequency is read; without one the value stays 0
        if (cpuCount >= 1 && file.isFile())
        {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try
            {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                maxFreq = Long.parseLong(bufferedReader.readLine().trim());
                PerfLog.logDebug("OSUtils", "getCpuMaxFreq result= " + maxFreq);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Each close failure is only printed, so the other reader still gets its close
                // call.
                if (fileReader != null)
                {
                    try
                    {
                        fileReader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // sysfs reports the value in kHz, so 2841600 / 1000000 = 2.8416 is stored as "2.8", that
        // is GHz.
        cpuMaxFreq = formatRatio(maxFreq, 1000 * 1000);
        cpuMaxFreqLoaded = true;
        PerfLog.logDebug("OSUtils", "getCpuMaxFreq = " + cpuMaxFreq);
        return cpuMaxFreq;
    }

    /**
     * Chooses the CPU or SoC name by manufacturer and API level. The outcome is cached through
     * cpuModelLoaded, even when it is empty.
     */
    public static String getCpuModel()
    {
        if (!TextUtils.isEmpty(cpuModel) || cpuModelLoaded)
        {
            return cpuModel;
        }
        String result = "";
        int apiLevel = Build.VERSION.SDK_INT;
        String brand = Build.MANUFACTURER;

        // The do/while(false) runs its body exactly once.
        do
        {
            try
            {
                // The manufacturer is lowercased before comparing, so any casing of the one
                // special-cased name takes the second branch. A null or empty manufacturer
                // compares as "" and takes the first.
                if (!TextUtils.equals("huawei", !TextUtils.isEmpty(brand) ? brand.toLowerCase() : ""))
                {
                    if (apiLevel >= 31)
                    {
                        // Build.SOC_MODEL exists from API 31, so older levels parse /proc/cpuinfo
                        // instead.
                        result = Build.SOC_MODEL;
                    }
                    else
                    {
                        result = readCpuHardware();
                    }
                }
                else
                {
                    if (apiLevel >= 31)
                    {
                        result = Build.SOC_MODEL;
                        // fall back to /proc/cpuinfo when the SoC model has no digit
                        try
                        {
                            // An empty SOC_MODEL skips the regex and stays empty. Only a non-empty
                            // value with no digit is replaced.
                            Pattern pattern = Pattern.compile(".*[0-9].*");
                            if (!TextUtils.isEmpty(result) && !pattern.matcher(result).matches())
                            {
                                result = readCpuHardware();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        result = readCpuHardware();
                    }
                    try
                    {
                        PerfLog.logDebug("OSUtils", "getCpuModel = " + cpuModel);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        while (false);
        // An exception inside the block leaves result as it stood at that point, and that value is
        // cached.
        cpuModel = result;
        PerfLog.logDebug("OSUtils", "getCpuModel = " + cpuModel);
        cpuModelLoaded = true;

        return cpuModel;
    }

    /**
     * Counts the entries cpu0 to cpu9 that CpuFilter accepts. If the listing throws, including
     * when listFiles returns null, 1 is returned.
     */
    public static int getCpuCount()
    {
        try
        {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }
    }

    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Check if filename is "cpu", followed by a single digit number
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Maps the lowercased manufacturer to a vendor-specific ROM version property. Four names are
     * handled; any other name, or a missing manufacturer, gives "". The result and the loaded flag
     * are set together, so the lookup runs only once.
     */
    public static String getRomVersion()
    {
        if (!TextUtils.isEmpty(romVersion) || romVersionLoaded)
        {
            return romVersion;
        }
        String brand = Build.MANUFACTURER;
        String result = "";
        if (!TextUtils.isEmpty(brand))
        {
            brand = brand.toLowerCase();
            switch (brand)
            {
                case "xiaomi":
                    result = getSystemProperty("ro.mi.os.version.code", "");
                    break;
                case "oppo":
                    result = getSystemProperty("ro.build.version.opporom", "");
                    break;
                case "vivo":
                    result = getSystemProperty("ro.vivo.os.version","" );
                    break;
                case "honor":
                    result = getSystemProperty("ro.build.version.magic","" );
                    break;
                default:
                    break;
            }
        }
        romVersion = result;
        romVersionLoaded = true;
        return romVersion;
    }

    /**
     * Runs cat on /proc/cpuinfo as a child process and returns the trimmed text after the first
     * colon of the first line containing "Hardware". For example, "Hardware\t: ABC123" gives
     * "ABC123". If no line matches or an error occurs, the result is "".
     */
    public static String readCpuHardware()
    {
        String result = "";
        InputStream inputStream = null;
        Process process = null;
        BufferedReader in = null;
        try
        {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            inputStream = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = in.readLine()) != null)
            {
                if (line.contains("Hardware"))
                {
                    String[] splits = line.split(":");
                    result = splits[1].trim();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
            }
            // The child process is destroyed after its streams are closed, whether or not reading
            // succeeded.
            if (process != null)
            {
                process.destroy();
            }
        }
        return result;
    }
}
