package com.oblaro.academiarru.Modules.TimeTable.DayWise.Models;

/**
 * A session on the day-wise timeline: its start as the server sends it, its start and end times
 * in ms, the course (message), the faculty and the room.
 */
public class TimeLineModel {
    /**
     * Filled from "start", and the ms fields from "startTime_long" and "endTime_long". A missing
     * key gives "" or 0 (the optString/optLong defaults), and the session is still listed.
     */
    private final String startDate;
    private final long startDateLong;
    private final long endDateLong;
    private final String message;
    private final String faculty;
    private final String room;

    public TimeLineModel(String startDate, long startDateLong, long endDateLong, String message, String faculty,
                         String room) {
        this.startDate = startDate;
        this.startDateLong = startDateLong;
        this.endDateLong = endDateLong;
        this.message = message;
        this.faculty = faculty;
        this.room = room;
    }

    public String getStartDate() {
        return startDate;
    }

    public long getStartDateLong() {
        return startDateLong;
    }

    public long getEndDateLong() {
        return endDateLong;
    }

    public String getMessage() {
        return message;
    }

    public String getFaculty() {
        return faculty;
    }

    public String getRoom() {
        return room;
    }
}
