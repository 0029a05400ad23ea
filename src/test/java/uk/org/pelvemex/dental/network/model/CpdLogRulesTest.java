/*
 * Checks three things about CPD logs: the request parameters CPDLog builds, the newest-first order
 * of CpdLogFragment's comparator, and how DateUtils reads the time text into hours and minutes.
 * CPDLog objects are built directly through setters, so no server or screen is involved.
 */
package uk.org.pelvemex.dental.network.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uk.org.pelvemex.dental.fragments.CpdLogFragment;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.utils.DateUtils;

/**
 * The rules the CPD log screens rest on: the request parameters of a log, the newest-first order and
 * the minutes read from the time text.
 */
@RunWith(RobolectricTestRunner.class)
public class CpdLogRulesTest {

    /**
     * Only id and date are set; every other field keeps CPDLog's default, which the first test
     * reads back.
     */
    private static CPDLog log(long id, String date) {
        CPDLog log = new CPDLog();
        log.setId(id);
        log.setDate(date);
        return log;
    }

    @Test
    public void paramsLeaveOutEmptyValuesAndANewLogsId() {
        // Id 0 marks a log not yet saved, so IdCPD is left out, and the empty title and unset
        // notes are left out too. Booleans and minutes always appear as strings, here "false" and
        // "0".
        CPDLog log = log(0, "01/02/2025");
        log.setTitle("");
        log.setTopic("Orthodontics");
        Map<String, Object> params = log.getParams();
        assertFalse(params.containsKey("IdCPD"));
        assertFalse(params.containsKey("Title"));
        assertFalse(params.containsKey("Notes"));
        assertEquals("Orthodontics", params.get("Topic"));
        assertEquals("01/02/2025", params.get("Date"));
        assertEquals("false", params.get("IsVerified"));
        assertEquals("false", params.get("IsCore"));
        assertEquals("0", params.get("Minutes"));

        // Once the log has an id, it goes out as IdCPD, and values from the setters show up as
        // strings, such as 95 minutes as "95".
        log.setId(42);
        log.setMinutes(95);
        log.setCore(true);
        params = log.getParams();
        assertEquals("42", params.get("IdCPD"));
        assertEquals("95", params.get("Minutes"));
        assertEquals("true", params.get("IsCore"));
    }

    @Test
    public void logsSortNewestFirst() {
        List<CPDLog> logs = new ArrayList<CPDLog>(Arrays.asList(
                log(1, "31/12/2024"), log(2, "01/01/2026"), log(3, "15/06/2025")));
        // Dates are dd/MM/yyyy and are compared as dates, not as text: 01/01/2026, 15/06/2025 and
        // 31/12/2024 give ids 2, 3 and 1.
        Collections.sort(logs, new CpdLogFragment().cpdLogComparator);
        assertEquals(2, logs.get(0).getId());
        assertEquals(3, logs.get(1).getId());
        assertEquals(1, logs.get(2).getId());
        // CPDLog's own compareTo agrees: the oldest log compares greater than the newest, so
        // natural order is newest first too.
        assertTrue(logs.get(2).compareTo(logs.get(0)) > 0);
    }

    @Test
    public void timeTextGivesHoursAndMinutes() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.getTimeFromString("Time: 2h 5min"));
        // The hours and minutes of the time text land in the Date's hour-of-day and minute fields,
        // so 2*60+5 gives 125.
        assertEquals(125, calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        assertEquals("Time: 2h 5min", DateUtils.getStringFromTime(calendar.getTime()));
        try {
            // Without the "Time: " prefix the text does not parse, and ParseException is thrown.
            DateUtils.getTimeFromString("2h 5min");
            throw new AssertionError("parsed a time without its label");
        } catch (java.text.ParseException expected) {
        }
    }
}
