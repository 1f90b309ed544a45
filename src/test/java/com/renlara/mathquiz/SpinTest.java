/*
 * Checks that one spin from a fresh start, where the spin screen shows 0 coins, adds 10 coins both
 * to the user's stored transaction node and to the on-screen count.
 */
package com.renlara.mathquiz;

import android.os.Looper;

import com.renlara.mathquiz.database.TranscationData;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SpinTest extends AppHarness {

    @Test
    public void wheelColourUnderThePointerGivesItsCoins() throws Exception {
        SpinActivity spin = open(startApp(), R.id.spin_option, SpinActivity.class);
        assertEquals("0", text(spin, R.id.coin_text_spin));
        spin.findViewById(R.id.spin_btn).performClick();
        // Advances the paused main looper's clock so tasks posted with delays of up to six seconds
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(10, read("EarningQuiz/Transaction/" + LoginActivity.userUid, TranscationData.class).getCoin());
        assertEquals("10", text(spin, R.id.coin_text_spin));
    }
}
