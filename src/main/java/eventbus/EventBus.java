package eventbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One bus for the whole process. A posted object reaches, on the posting thread, every public
 * one-argument onEvent method of the registered objects whose parameter type it is an instance of,
 * in the order of registration; the listener's class need not be public.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers each onEvent method of the subscriber; registering it again changes nothing. */
    public synchronized void register(Object subscriber) {
        if (isRegistered(subscriber)) {
            return;
        }
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        List<Subscription> removed = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                removed.add(subscription);
            }
        }
        subscriptions.removeAll(removed);
    }

    public boolean isRegistered(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        for (Subscription subscription : subscriptions) {
            if (subscription.method.getParameterTypes()[0].isAssignableFrom(eventClass)) {
                return true;
            }
        }
        return false;
    }

    /** Delivers the event; a subscriber that throws is logged and the others still get it. */
    public void post(Object event) {
        for (Subscription subscription : subscriptions) {
            if (!subscription.method.getParameterTypes()[0].isInstance(event) || !subscriptions.contains(subscription)) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Could not deliver " + event + " to " + subscription.subscriber, e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not deliver " + event + " to " + subscription.subscriber, e);
            }
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }
}
