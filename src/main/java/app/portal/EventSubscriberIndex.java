/*
 * Supplies EventBus with a prebuilt index of subscriber classes, handler method names, event types
 * and delivery threads. A static block fills the shared SUBSCRIBERS map once, when the class
 * loads, through putSubscriberInfo, and getSubscriberInfo answers each lookup by exact class from
 * that map. Every entry passes true for superclass checking, so the bus also consults the
 * subscriber's superclasses.
 */
package app.portal;

import com.rallevex.portalmobile.MainActivity;
import com.rallevex.portalmobile.entity.event.AdFinishEvent;
import com.rallevex.portalmobile.entity.event.AppKillEvent;
import com.rallevex.portalmobile.entity.event.MessageCountEvent;
import com.rallevex.portalmobile.entity.event.RefreshWorkSpaceListEvent;
import com.rallevex.portalmobile.entity.event.SwitchCompanyEvent;
import com.rallevex.portalmobile.http.interceptor.HeaderEncryptInterceptor;
import com.rallevex.portalmobile.ui.activity.WelcomeActivity;
import com.rallevex.portalmobile.ui.fragment.AdFragment;
import com.rallevex.portalmobile.ui.fragment.MessageFragment;
import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment;
import com.rallevex.portalmobile.webview.ActivityWebView;

import app.bootstrap.UpgradeRemindView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the subscriber's exact Class. It is an unsynchronized HashMap, filled in the static
     * block and open to later puts through putSubscriberInfo.
     */
    public static final Map<Class<?>, SubscriberInfo> SUBSCRIBERS = new HashMap<>();

    static {
        // Each SubscriberMethodInfo names its method by string, so renaming that method in the
        // subscriber class without updating it here breaks the lookup for that handler.
        putSubscriberInfo(new SimpleSubscriberInfo(WorkSpaceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refresh", RefreshWorkSpaceListEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(AdFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", Objects.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageCount", MessageCountEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument form sets no thread mode, so EventBus uses its default POSTING mode and
        // calls the handler on the posting thread; the same holds for UpgradeRemindView below.
        putSubscriberInfo(new SimpleSubscriberInfo(HeaderEncryptInterceptor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("test", MessageCountEvent.class),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageCount", MessageCountEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(ActivityWebView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refresh", SwitchCompanyEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(UpgradeRemindView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAppKillEvent", AppKillEvent.class),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(WelcomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAdFinish", AdFinishEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * A class registered twice keeps only the last SubscriberInfo, since put replaces the earlier
     * value.
     */
    public static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        SUBSCRIBERS.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * Matches only the exact class passed in, so a subclass with no entry of its own gets null
     * here.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        //noinspection SimplifiableIfStatement
        SubscriberInfo info = SUBSCRIBERS.get(subscriberClass);
        if (info != null) {
            return info;
        }
        return null;
    }
}
