/*
 * JUnit tests of Convert. dateToStr with an empty or null pattern yields the full "2017-03-05
 * 07:08:09" form and otherwise applies the given pattern. strToInt accepts surrounding spaces and
 * returns the supplied default for text that is non-numeric, empty or null.
 */
package com.allator;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class ConvertTest {

    @Test
    public void dateToStrDefaultsToTheFullTimestamp() {
        Calendar c = new GregorianCalendar(2017, Calendar.MARCH, 5, 7, 8, 9);
        assertEquals("2017-03-05 07:08:09", Convert.dateToStr(c.getTime(), ""));
        assertEquals("2017-03-05 07:08:09", Convert.dateToStr(c.getTime(), null));
        assertEquals("20170305", Convert.dateToStr(c.getTime(), "yyyyMMdd"));
    }

    @Test
    public void strToIntFallsBackOnBadText() {
        assertEquals(-2, Convert.strToInt(" -2 ", -1));
        assertEquals(-1, Convert.strToInt("OK", -1));
        assertEquals(-1, Convert.strToInt("", -1));
        assertEquals(-1, Convert.strToInt(null, -1));
    }
}
