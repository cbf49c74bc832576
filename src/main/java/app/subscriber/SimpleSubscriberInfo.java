/*
 * SubscriberInfo backed by a fixed array of method descriptions. It passes null as the parent
 * class, so getSuperSubscriberInfo always returns null.
 */
package app.subscriber;

import vendor.events.bus.SubscriberMethod;

public class SimpleSubscriberInfo extends AbstractSubscriberInfo {

    public final SubscriberMethodInfo[] subscriberMethods;

    public SimpleSubscriberInfo(Class subscriberClass, boolean shouldCheckSuperclass,SubscriberMethodInfo[] subscriberMethods) {
        super(subscriberClass, null, shouldCheckSuperclass);
        this.subscriberMethods = subscriberMethods;

    }

    @Override
    public  synchronized SubscriberMethod[] getSubscriberMethods() {
        // Each call resolves the methods again by reflection and returns a new array in the same
        // order as subscriberMethods. If any name fails to resolve, a SubscriberException is
        // thrown and no array is returned.
        int length = subscriberMethods.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = subscriberMethods[i];
            methods[i] = createSubscriberMethod(info.methodName, info.eventType,
                    info.threadMode, info.priority, info.sticky);
       }
       return methods;
    }
}
