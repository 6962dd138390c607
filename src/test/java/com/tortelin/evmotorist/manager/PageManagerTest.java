/*
 * Checks that PageManager hands out a page parameter only once, ignores a switch to the page
 * already shown (no callback, no new parameter), and remembers the page shown before the current
 * one.
 */
package com.tortelin.evmotorist.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PageManagerTest {

    @Test
    public void pageParamIsReadOnceAndSwitchingToTheShownPageDoesNothing() {
        PageManager pm = new PageManager();
        final List<Object> switched = new ArrayList<>();
        // The callback records the first argument of each switch, so the list size counts the
        // switches that reached it.
        pm.setCbSwitchPage(new CallBackSwitchPage() {
            @Override
            public void execute(Object... params) {
                switched.add(params[0]);
            }
        });

        pm.switchPage(PageManager.PAGE_PICK_CAR_DETAIL, "car-7");
        assertEquals(PageManager.PAGE_PICK_CAR_DETAIL, pm.getPageId());
        assertEquals("car-7", pm.getPageParam(PageManager.PAGE_PICK_CAR_DETAIL));
        // A second read gives null because the first read consumed the parameter.
        assertNull(pm.getPageParam(PageManager.PAGE_PICK_CAR_DETAIL));

        pm.switchPage(PageManager.PAGE_PICK_CAR_DETAIL, "car-8");
        // Still one entry: switching to the page already shown neither runs the callback nor
        // stores "car-8", so the next read is null.
        assertEquals(1, switched.size());
        assertNull(pm.getPageParam(PageManager.PAGE_PICK_CAR_DETAIL));

        pm.switchPage(PageManager.PAGE_MINE);
        assertEquals(PageManager.PAGE_PICK_CAR_DETAIL, pm.getPreviousPageId());
    }
}
