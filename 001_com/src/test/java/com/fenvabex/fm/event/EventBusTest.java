/*
 * Checks delivery through EventBus.getDefault. A message posted from another thread reaches the
 * subscribers of its tag only on the main looper, higher priority first. Each subscriber gets it
 * once even when registered twice, and nothing arrives after unregistering.
 */
package com.fenvabex.fm.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<String> received = new ArrayList<>();

    private ISubscriber subscriber(final String name) {
        return new ISubscriber() {
            @Override
            public void onReceive(Object msg) {
                // Fails the test if delivery happens off the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                received.add(name + ":" + msg);
            }
        };
    }

    @Test
    public void postedMessageReachesSubscribersOnMainThreadByPriorityUntilUnregistered() throws Exception {
        EventBus bus = EventBus.getDefault();
        ISubscriber low = subscriber("low");
        ISubscriber high = subscriber("high");
        bus.register(low, "game", 1);
        bus.register(high, "game", 5);
        // A duplicate registration; the expected output shows high only once.
        bus.register(high, "game", 5);

        Thread poster = new Thread(() -> bus.post("hello", "game"));
        poster.start();
        poster.join();
        // Nothing arrives until the main looper runs.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[high:hello, low:hello]", received.toString());

        bus.unRegister(high);
        bus.unRegister(low);
        bus.post("again", "game");
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the two earlier deliveries.
        assertEquals(2, received.size());
    }
}
