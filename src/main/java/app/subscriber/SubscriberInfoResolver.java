package app.subscriber;

/**
 * 通过 getSubscriberInfo(Class<?> subscriberClass) 得到订阅对象 subscriberClass 的相关信息。
 */
public interface SubscriberInfoResolver {
    SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);
}
