/*
 * Formats a Calendar's moment as a time or a date string with Android's DateFormat helpers, which
 * follow the device locale and its 12/24-hour setting.
 */
package com.privenex.freecache.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DataUtil
{


    public static String getReadableTimeFromCalendar(Context context, Calendar cal)
    {

        Date date = cal.getTime();
        return DateFormat.getTimeFormat(context).format(date);


    }

    public static String getReadableDateFromCalendar(Context context, Calendar cal)
    {

        Date date = cal.getTime();
        return DateFormat.getDateFormat(context).format(date);
    }
}
