/*
 * Hides an Activity's window from accessibility services outside debug builds.
 * disableAccessibility works on the window's decor view in two steps. First it marks the view tree
 * as not important for accessibility, with its descendants hidden. Then it installs
 * BlockingAccessibilityDelegate, whose empty overrides send no events for the decor view and leave
 * its node info unfilled. Each step checks its own SDK level and LogUtil2.isDebug(), so debug
 * builds keep normal accessibility.
 */
package app.bootstrap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Function: 关闭无障碍功能的实现
 */
public class AccessibilityHelper {
    /**
     * @param activity The Activity needs to disable Accessibility.
     */
    public static void disableAccessibility(Activity activity) {
        Window window = activity.getWindow();
        // The importance flag with NO_HIDE_DESCENDANTS needs API 16, while the delegate below
        // needs only API 14, which is why the two checks are separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !LogUtil2.isDebug()) {
            window.getDecorView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !LogUtil2.isDebug()) {
            window.getDecorView().setAccessibilityDelegate(new BlockingAccessibilityDelegate(activity));
        }
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static class BlockingAccessibilityDelegate extends View.AccessibilityDelegate {
        /**
         * The activity argument is neither stored nor used.
         */
        public BlockingAccessibilityDelegate(Activity activity) {
        }
        //在这里拦截AccessibilityEvent类型即任何节点信息上报
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {

        }
        //在这里拦截AccessibilityEvent类型即任何事件上报
        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {

        }
        //拦截事件分发给目标对象
        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            // Returning true tells the framework that population is complete, so no child text is
            // added to the event.
            return true;
        }
        //拦截事件上报给根视图
        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return true;
        }
        //拦截节点信息初始化
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        }
        //拦截事件初始化
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        }
        //拦截事件填充
        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {

        }
    }
}
