// Stand-in for DFC's DfTime: wraps a java.util.Date, null for the null date.
package com.documentum.fc.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DfTime implements IDfTime {

    private final Date date;

    public DfTime() {
        this(new Date());
    }

    public DfTime(Date date) {
        this.date = date;
    }

    public boolean isNullDate() {
        return date == null;
    }

    public boolean isValid() {
        return date != null;
    }

    public int getYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats with DFC's pattern letters: mm is the month, mi the minutes, hh the 24-hour hour.
     */
    public String asString(String pattern) {
        if (date == null)
            return "";
        String javaPattern = pattern.replace("mm", "MM").replace("mi", "mm").replace("hh", "HH");
        return new SimpleDateFormat(javaPattern).format(date);
    }

    /**
     * The date in one fixed pattern; the null date reads as "".
     */
    public String toString() {
        return asString("mm/dd/yyyy hh:mi:ss");
    }
}
