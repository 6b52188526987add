package com.ralrinia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void monthNamesGiveTwoDigitMonths() {
        assertEquals("03", CommonUtils.getMMFromMonth("MARCH"));
        assertEquals("12", CommonUtils.getMMFromMonth("DECEMBER"));
    }

    @Test
    public void weekStartsOnItsMondayAcrossAMonthsEnd() {
        assertEquals("27 February 2017", CommonUtils.weekFirstDay("Wednesday, 1 March 2017"));
        assertEquals("27 February 2017", CommonUtils.weekFirstDay("Sunday, 05 March 2017"));
        assertEquals("5 March 2018", CommonUtils.weekFirstDay("Monday, 5 March 2018"));
        assertEquals("no date", CommonUtils.weekFirstDay("no date"));
    }
}
