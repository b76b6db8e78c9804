package com.eldevel.yuntooapk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The date rules: the start-screen image's show period and the exhibition status line. */
public class FileUtilsTest {

    @Test
    public void showPeriodAndExhibitionStatusCountBothEndDays() throws Exception {
        // StartViewPagerAdapter: an entry shows from show_time to end_time; no end is "2999-1-1"
        assertTrue(FileUtils.isInShowPeriod("2017-5-1", "2017-05-03", "2017-05-01"));
        assertTrue(FileUtils.isInShowPeriod("2017-05-01", "2017-05-03 23:59:59", "2017-05-03"));
        assertFalse(FileUtils.isInShowPeriod("2017-05-01", "2017-05-03", "2017-04-30"));
        assertFalse(FileUtils.isInShowPeriod("2017-05-01", "2017-05-03", "2017-05-04"));
        assertTrue(FileUtils.isInShowPeriod("2017-05-01", "2999-1-1", "2020-12-31"));

        // ExhibitListAdapter: "location | status" from the exhibition's start and end and today
        assertEquals("未开始", AppUtils.getExhibitionStatus("2017-05-01", "2017-05-03", "2017-04-30"));
        assertEquals("进行中", AppUtils.getExhibitionStatus("2017-05-01", "2017-05-03", "2017-05-01"));
        assertEquals("进行中", AppUtils.getExhibitionStatus("2017-05-01", "2017-05-03", "2017-05-03"));
        assertEquals("已结束", AppUtils.getExhibitionStatus("2017-05-01", "2017-05-03", "2017-05-04"));
        assertEquals("未开始", AppUtils.getExhibitionStatus("", "2017-05-03", "2017-05-02"));
    }
}
