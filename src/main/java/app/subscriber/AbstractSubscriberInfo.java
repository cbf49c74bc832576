/*
 * Reflective base for SubscriberInfo implementations. It keeps the subscriber class and the
 * optional class of its parent info. getSuperSubscriberInfo creates that parent info, and
 * createSubscriberMethod turns a method name and event type into a SubscriberMethod by reflection.
 * Subclasses supply getSubscriberMethods and use createSubscriberMethod to build each entry.
 */
package app.subscriber;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

import vendor.events.bus.SubscriberException;
import vendor.events.bus.SubscriberMethod;

public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    public final Class subscriberClass;
    public final Class<? extends SubscriberInfo> superSubscriberInfoClass;

    public AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> superSubscriberInfoClass, boolean unused) {
        this.subscriberClass = subscriberClass;
        this.superSubscriberInfoClass = superSubscriberInfoClass;
    }

    @Override
    public SubscriberInfo getSuperSubscriberInfo() {
        // A null parent class means there is no parent info, so null is returned.
        if (superSubscriberInfoClass == null) {
            return null;
        }else{
            try {
                // Each call builds a new instance, so the parent class needs an accessible
                // no-argument constructor. The checked reflection exceptions are rethrown wrapped
                // in a RuntimeException.
                return superSubscriberInfoClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e){
                throw new RuntimeException(e);
            }
        }
    }


    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    public SubscriberMethod createSubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode,
                                                      int priority, boolean sticky){
        try {
            // getDeclaredMethod searches only methods declared on subscriberClass itself, of any
            // visibility, that take exactly one parameter of exactly eventType. If no method
            // matches, a SubscriberException is thrown that names the class.
            Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
            return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new SubscriberException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?",e);
        }
    }
}
