// Stand-in for DFC's IDfTime: a repository date and time, possibly the null date.
package com.documentum.fc.common;

import java.util.Date;

public interface IDfTime {

    boolean isNullDate();

    boolean isValid();

    int getYear();

    Date getDate();

    String asString(String pattern);
}
