/*
 * Keeps one process-wide instance that, after init, follows the most recently created or resumed
 * activity. request checks each permission against the application context and answers at once
 * when none is lacking. Otherwise it asks only for the lacking ones through a headless fragment on
 * that activity. The callback then gets either every requested permission as granted, or only the
 * denied results. init must come first, because before it every permission counts as lacking.
 */
package app.soul.permission.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qw.soul.permission.request.fragment.PermissionSupportFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.soul.permission.core.bean.PermissionResult;
import app.soul.permission.core.callback.PermissionCallback;
import app.soul.permission.core.callback.RuntimePermissionListener;
import app.soul.permission.core.log.PermissionLog;

/**
 * 运行时权限入口：记住栈顶 Activity，检查权限，缺少的通过挂在栈顶 Activity 上的
 * {@link PermissionSupportFragment} 向系统申请，结果回调给调用方。
 */
public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final String FRAGMENT_TAG = "permission_fragment_tag";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile PermissionManager instance;

    private Application application;
    /**
     * Weak so a remembered activity is not kept in memory. It is never cleared on destroy, so it
     * can point to a finished activity.
     */
    private WeakReference<Activity> topActivity;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        // A null or already registered Application is ignored, so repeat calls do not register the
        // lifecycle callbacks twice.
        if (application == null || this.application == application) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Only creation and resume move the pointer; pausing or stopping keeps it, which
                // is why request checks the activity's validity.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    @Nullable
    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    /**
     * 检查一组权限，全部已授予直接回调；否则向系统申请缺少的权限
     */
    public void request(final String[] permissions, final PermissionCallback callback) {
        final List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            // Without init every permission counts as lacking, so the request goes to the activity
            // even for granted ones.
            if (application == null || ContextCompat.checkSelfPermission(application, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        if (lacking.isEmpty()) {
            // Reports every requested permission as granted, with rationale flags read from the
            // top activity.
            callback.onAllPermissionOk(results(permissions, PackageManager.PERMISSION_GRANTED));
            return;
        }
        Activity activity = getTopActivity();
        // The fragment needs a FragmentActivity that is neither finishing nor destroyed. Otherwise
        // the lacking permissions are reported as denied without asking.
        if (!(activity instanceof FragmentActivity) || !PermissionUtils.isActivityValid(activity)) {
            PermissionLog.e(TAG, "no valid activity to request permissions");
            callback.onPermissionDenied(results(lacking.toArray(new String[0]), PackageManager.PERMISSION_DENIED));
            return;
        }
        // Only the lacking permissions are asked for: with CAMERA granted and RECORD_AUDIO
        // missing, the system dialog covers RECORD_AUDIO alone.
        requester((FragmentActivity) activity).requestPermissions(lacking.toArray(new String[0]),
                new RuntimePermissionListener() {
                    @Override
                    public void onResult(PermissionResult[] results) {
                        List<PermissionResult> denied = new ArrayList<>();
                        for (PermissionResult result : results) {
                            // Null entries are skipped, so they count neither as granted nor as
                            // denied.
                            if (result != null && !result.isGranted()) {
                                denied.add(result);
                            }
                        }
                        if (denied.isEmpty()) {
                            // Success reports the full original array again, including permissions
                            // that were granted before the request.
                            callback.onAllPermissionOk(results(permissions, PackageManager.PERMISSION_GRANTED));
                        } else {
                            callback.onPermissionDenied(denied.toArray(new PermissionResult[0]));
                        }
                    }
                });
    }

    private PermissionResult[] results(String[] permissions, int grantResult) {
        // Rationale flags come from the top activity at call time. With no activity every flag is
        // false, which PermissionResult reads as never-ask-again for denied entries.
        Activity activity = getTopActivity();
        PermissionResult[] results = new PermissionResult[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean rationale = activity != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            results[i] = new PermissionResult(permissions[i], grantResult, rationale);
        }
        return results;
    }

    /**
     * Reuses the fragment found under FRAGMENT_TAG, so repeated requests share one instance.
     * commitNow attaches a new fragment at once so it can request immediately, and the state-loss
     * variant does not throw after the activity has saved its state.
     */
    private PermissionSupportFragment requester(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PermissionSupportFragment fragment =
                (PermissionSupportFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionSupportFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
