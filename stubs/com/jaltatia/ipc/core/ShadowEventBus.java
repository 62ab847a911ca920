// Stand-in for the Android runtime's reflection rule under the JVM: ART lets EventBus call the public onEvent methods of the app's anonymous handler classes, the JVM only after setAccessible.
package com.jaltatia.ipc.core;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(className = "de.greenrobot.event.EventBus", isInAndroidSdk = false)
public class ShadowEventBus {
    @RealObject
    Object bus;

    /** Calls the subscriber's method; what it throws goes to the bus's own exception handling. */
    @Implementation
    protected void invokeSubscriber(@ClassName("de.greenrobot.event.Subscription") Object subscription, Object event)
            throws ReflectiveOperationException {
        Object subscriberMethod = field(subscription, "subscriberMethod");
        Method method = (Method) field(subscriberMethod, "method");
        method.setAccessible(true);
        try {
            method.invoke(field(subscription, "subscriber"), event);
        } catch (InvocationTargetException e) {
            Method handle = bus.getClass().getDeclaredMethod("handleSubscriberException",
                    subscription.getClass(), Object.class, Throwable.class);
            handle.setAccessible(true);
            handle.invoke(bus, subscription, event, e.getCause());
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
