package com.q1.sdk.report.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil
{
    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
