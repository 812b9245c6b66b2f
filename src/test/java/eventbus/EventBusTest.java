package eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    /** Package-private, as the push library's one-shot listeners are. */
    static class Listener {
        final List<Object> got = new ArrayList<>();

        public void onEvent(CharSequence text) {
            got.add(text);
        }

        public void onEvent(Integer number) {
            got.add(number);
        }
    }

    @Test
    public void deliversByParameterTypeUntilUnregistered() {
        EventBus bus = new EventBus();
        Listener listener = new Listener();
        assertFalse(bus.hasSubscriberForEvent(String.class));

        bus.register(listener);
        bus.register(listener);
        bus.post("text");
        bus.post(7);
        bus.post(7L);
        assertEquals(List.of("text", 7), listener.got);
        assertTrue(bus.hasSubscriberForEvent(String.class));
        assertFalse(bus.hasSubscriberForEvent(Long.class));

        bus.unregister(listener);
        bus.post("late");
        assertEquals(2, listener.got.size());
        assertFalse(bus.isRegistered(listener));
    }
}
