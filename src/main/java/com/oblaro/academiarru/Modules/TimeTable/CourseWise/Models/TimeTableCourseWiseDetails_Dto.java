package com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models;

/**
 * One session of a course: its start as the server sends it, who conducts it, the classroom, and
 * its start and end times in ms.
 */
public class TimeTableCourseWiseDetails_Dto {
    /**
     * Has no getter. Only the two ms times reach the detail list.
     */
    private final String start;
    private final String conductedBy;
    private final String classroom;
    /**
     * The list takes the date from startTimeLong and the time range from both times.
     */
    private final long startTimeLong;
    private final long endTimeLong;

    public TimeTableCourseWiseDetails_Dto(String start, String conductedBy, String classroom, long startTimeLong,
                                          long endTimeLong) {
        this.start = start;
        this.conductedBy = conductedBy;
        this.classroom = classroom;
        this.startTimeLong = startTimeLong;
        this.endTimeLong = endTimeLong;
    }

    public String getConductedBy() {
        return conductedBy;
    }

    public String getClassroom() {
        return classroom;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }
}
