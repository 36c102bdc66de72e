package qsbk.app.werewolf.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The home header's diamond count: plain below 1000, else thousands cut (not rounded) to one decimal. */
public class NumberFormatUtilsTest {

    @Test
    public void thousandsAreCutToOneDecimal() {
        assertEquals("999", NumberFormatUtils.format1(999));
        assertEquals("1.0k", NumberFormatUtils.format1(1000));
        assertEquals("1.2k", NumberFormatUtils.format1(1200));
        assertEquals("2.3k", NumberFormatUtils.format1(2300));
        assertEquals("1.9k", NumberFormatUtils.format1(1999));
    }
}
