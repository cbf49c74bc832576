/*
 * Contract for a subscriber class, its parent info and its handler methods.
 */
package app.subscriber;

import vendor.events.bus.SubscriberMethod;

/**
 * 存订阅对象信息的接口。
 */

public interface SubscriberInfo {
    Class<?> getSubscriberClass();
    SubscriberInfo getSuperSubscriberInfo();
    SubscriberMethod[] getSubscriberMethods();
}
