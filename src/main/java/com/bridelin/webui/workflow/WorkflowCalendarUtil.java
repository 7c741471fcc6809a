package com.bridelin.webui.workflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * helper class for generation of timers for task to become overdue
 */
public class WorkflowCalendarUtil {
    /**
     * Due timers fire at 19:00 in the user's time zone, so dates on the same day compare equal.
     */
    public static final int HARD_CODED_HOUR_OF_THE_DAY_WHEN_TIMERS_FIRE = 19;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/workflow/WorkflowCalendarUtil.java#1 $");
    }

    /**
     * Converts a {@link Timestamp} plus n number of days, where n is a {@link String} to a {@link Timestamp}.
     * 
     * @param p_from
     *            provides a known absolute time, if null we assume now as the {@link Timestamp}
     * @param p_daysOffset
     *            number of days to offset the p_from param a {@link String}
     * @param p_userTimeZoneCode
     *            the current user time zone, code
     * @return p_from with p_daysOffset added
     * @throws WorkflowException if p_daysOffset is not a number
     */
    public static Timestamp stringOffsetToTimestamp(Timestamp p_from, String p_daysOffset, String p_userTimeZoneCode) throws WorkflowException {
        try {
            // A non-numeric or null offset raises NumberFormatException, which is logged and
            // rethrown as WorkflowException.
            int l_daysOffset = Integer.parseInt(p_daysOffset);
            // TimeZone.getTimeZone returns GMT for an unknown code, so a bad code shifts the
            // result and does not raise an error.
            TimeZone l_tz = TimeZone.getTimeZone(p_userTimeZoneCode);
            Calendar l_cal = new GregorianCalendar(l_tz);
            // we need to set the time to p_from if it is known....
            if (p_from != null) {
                // Without p_from the calendar keeps the current time from construction.
                l_cal.setTimeInMillis(p_from.getTime());
            }
            // for date comparison reasons the time must be set to a hard
            // coded HH:MM:SS of the time in a users time zone
            l_cal.set(Calendar.HOUR_OF_DAY, HARD_CODED_HOUR_OF_THE_DAY_WHEN_TIMERS_FIRE);
            l_cal.set(Calendar.MINUTE, 0);
            l_cal.set(Calendar.SECOND, 0);
            l_cal.set(Calendar.MILLISECOND, 0);

            // we finally add on the correct number of days
            l_cal.add(Calendar.DATE, l_daysOffset);

            // we now return that GregorianCalendar representation a Timestamp

            return new Timestamp(l_cal.getTimeInMillis());
        } catch (NumberFormatException l_nfe) {
            XSSLog.logException(53, "WorkflowCalendarUtil:" + 61, l_nfe);
            throw new WorkflowException("Unable to generate timestamp");
        }
    }
    
    /**
     * Converts a {@link Calendar} to a n number of days offset {@link Calendar}.
     * 
     * @param p_from
     *            provides a known absolute time, if null we use now as the {@link Calendar} origin 
     * @param p_daysOffset
     *            number of days to offset the p_from param
     * @param p_userTimeZoneCode
     *            the current user time zone, code
     * @return p_from with p_daysOffset added
     */
    public static Calendar offsetToCalendar(Calendar p_from, int p_daysOffset, String p_userTimeZoneCode) {
        TimeZone l_tz = TimeZone.getTimeZone(p_userTimeZoneCode);
        Calendar l_cal = new GregorianCalendar(l_tz);
        if (p_from != null) {
            // Only the instant is copied from p_from, so its own time zone is replaced by the
            // user's.
            l_cal.setTime(p_from.getTime());
        }

        // for date comparison reasons the time must be set to a hard
        // coded HH:MM:SS of the time in the users time zone
        l_cal.set(Calendar.HOUR_OF_DAY, HARD_CODED_HOUR_OF_THE_DAY_WHEN_TIMERS_FIRE);
        l_cal.set(Calendar.MINUTE, 0);
        l_cal.set(Calendar.SECOND, 0);
        l_cal.set(Calendar.MILLISECOND, 0);

        // The calendar is a new object, so the caller's p_from is never changed.
        l_cal.add(Calendar.DATE, p_daysOffset);

        return l_cal;
    }
    

}
