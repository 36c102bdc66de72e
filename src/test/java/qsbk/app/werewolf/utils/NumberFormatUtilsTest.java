package qsbk.app.werewolf.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The home header's diamond count: plain below 1000, else thousands cut (not rounded) to one decimal. */
public class NumberFormatUtilsTest {

    @Test
    public void thousandsAreCutToOneDecimal() {
        assertEquals("999", NumberFormatUtils.formatRoundedDown(999));
        assertEquals("1.0k", NumberFormatUtils.formatRoundedDown(1000));
        assertEquals("1.2k", NumberFormatUtils.formatRoundedDown(1200));
        assertEquals("2.3k", NumberFormatUtils.formatRoundedDown(2300));
        assertEquals("1.9k", NumberFormatUtils.formatRoundedDown(1999));
    }
}
