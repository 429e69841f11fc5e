package com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models;

/**
 * A course of the student's timetable: its id (sent to ask for the course's sessions) and the
 * name shown in the list (the course code when the course has no name).
 */
public class TimeTableCourseWise_Dto {
    /**
     * Not shown in the list; only courseName is displayed.
     */
    private final int courseId;
    private final String courseName;

    public TimeTableCourseWise_Dto(int courseId, String courseName) {
        this.courseId = courseId;
        this.courseName = courseName;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
