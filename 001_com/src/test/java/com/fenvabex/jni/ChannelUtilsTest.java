/*
 * Calls ChannelUtils.android_call_action_return_string with three action numbers and an empty
 * argument, and checks the string each one returns: Y, english and N.
 */
package com.fenvabex.jni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void engineReadsTheFlagsOfTheManifestsHandler() {
        assertEquals("Y", ChannelUtils.android_call_action_return_string(1000, ""));
        assertEquals("english", ChannelUtils.android_call_action_return_string(1402, ""));
        assertEquals("N", ChannelUtils.android_call_action_return_string(1105, ""));
    }
}
