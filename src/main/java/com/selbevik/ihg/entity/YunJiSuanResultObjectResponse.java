/*
 * Has no body field, unlike its sibling Response subclasses; it holds a YunJiSuanResultObject list
 * and a separate attendanceNumber String, which is not derived from the list size and must be set
 * on its own.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class YunJiSuanResultObjectResponse extends Response{
    private List<YunJiSuanResultObject> attendanceList;
    private String attendanceNumber;

    public List<YunJiSuanResultObject> getAttendanceList() {
        return attendanceList;
    }

    public void setAttendanceList(List<YunJiSuanResultObject> attendanceList) {
        this.attendanceList = attendanceList;
    }

    public String getAttendanceNumber() {
        return attendanceNumber;
    }

    public void setAttendanceNumber(String attendanceNumber) {
        this.attendanceNumber = attendanceNumber;
    }
}
