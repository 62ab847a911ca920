// Stand-in for the Android runtime's reflection under EventBus: ART lets EventBus call a public onEvent method of a non-public (anonymous) subscriber class, the desktop JVM does not unless the method is made accessible.
package de.greenrobot.event;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(EventBus.class)
public class ShadowEventBus {
    @RealObject
    private EventBus realBus;

    /** As EventBus does it, with the subscriber method made accessible first. */
    @Implementation
    protected void invokeSubscriber(Subscription subscription, Object event) {
        Method method = subscription.subscriberMethod.method;
        method.setAccessible(true);
        try {
            method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            try {
                Method handle = EventBus.class.getDeclaredMethod("handleSubscriberException", Subscription.class, Object.class, Throwable.class);
                handle.setAccessible(true);
                handle.invoke(realBus, subscription, event, e.getCause());
            } catch (InvocationTargetException rethrown) {
                throw (RuntimeException) rethrown.getCause();
            } catch (ReflectiveOperationException unexpected) {
                throw new IllegalStateException(unexpected);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }
}
