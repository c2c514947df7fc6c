/*
 * Tests CountDownButton built through its Builder with a 3000 ms count. The text counts whole
 * seconds down, then shows the finish text and becomes clickable, and the listener is told of
 * start and finish. A delayed show keeps the button invisible for the delay before counting, and a
 * stopped countdown can start again. All timing is driven by advancing the main looper.
 */
package com.fenvabex.fm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownButtonTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Records each listener call in calls so the tests can check their order; only the delay
     * before showing differs between tests.
     */
    private CountDownButton button(long delayShow) {
        return new CountDownButton.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setCount(3000L)
                .setDelayShowCount(delayShow)
                .setCdFinishText("×")
                .setCountDownListener(new CountDownButton.CountDownListener() {
                    @Override
                    public void onStart() {
                        calls.add("start");
                    }

                    @Override
                    public void onFinish() {
                        calls.add("finish");
                    }
                })
                .build();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownThenShowsFinishTextAndBecomesClickable() {
        CountDownButton button = button(0);
        button.startCountDown();
        // Runs what is due now, so the first tick shows 3 for the 3000 ms count.
        idleFor(0);
        assertEquals("3", button.getText().toString());
        assertFalse(button.isClickable());
        // Worked through: at 1000 ms the text is 2; 2000 ms more reaches 3000 ms, where the finish
        // text replaces the numbers and clicks are enabled.
        idleFor(1000);
        assertEquals("2", button.getText().toString());
        idleFor(2000);
        assertEquals("×", button.getText().toString());
        assertTrue(button.isClickable());
        assertEquals("[start, finish]", calls.toString());
    }

    @Test
    public void delayedShowThenStoppedCountdownStartsAgain() {
        CountDownButton button = button(2000L);
        // With a 2000 ms delay, the button stays invisible at 1000 ms and shows at 2000 ms,
        // already counting.
        button.startDelayShow();
        idleFor(1000);
        assertEquals(View.INVISIBLE, button.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isCountDownNow());

        // Stopping reports no finish, so the list holds the delayed start, the restart and one
        // finish after 3000 ms.
        button.stopCountdown();
        button.startCountDown();
        idleFor(3000);
        assertEquals("[start, start, finish]", calls.toString());
    }
}
