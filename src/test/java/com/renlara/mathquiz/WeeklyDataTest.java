/*
 * Checks WeeklyData's natural order: sorting entries built with 30, 50 and 40 for a, b and c gives
 * b, c, a, so the largest first constructor argument sorts first.
 */
package com.renlara.mathquiz;

import com.renlara.mathquiz.database.WeeklyData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WeeklyDataTest {

    @Test
    public void higherWeeklyTotalsComeFirst() {
        List<WeeklyData> weekly = new ArrayList<>(Arrays.asList(
                new WeeklyData(30, "a"), new WeeklyData(50, "b"), new WeeklyData(40, "c")));
        Collections.sort(weekly);
        assertEquals("b", weekly.get(0).getUserId());
        assertEquals("c", weekly.get(1).getUserId());
        assertEquals("a", weekly.get(2).getUserId());
    }
}
