package com.oblaro.academiarru.Modules.Assignments.Assignment.Models;

import java.io.Serializable;

/**
 * One homework assignment of the student, as the assignment list gives it to the details screen
 * (extra "assignment_list"): its course, name, variant and faculty, the publish and last submission
 * times in ms, and whether it is submitted online ("Yes").
 */
public class Assignment_Dto implements Serializable {

    int id;
    String courseName, assignmentName, courseVariant, facultyName, hwOnlineSubmissions;
    /**
     * Times in ms. They are 0 when the server row lacks them, since the list reads them with
     * optLong.
     */
    long publish_date_long, submission_last_date_long;

    /**
     * The two times come before hwOnlineSubmissions. This order matches the call that builds it
     * from the server rows.
     */
    public Assignment_Dto(int id, String courseName, String assignmentName, String courseVariant, String facultyName,
                          long publish_date_long, long submission_last_date_long, String hwOnlineSubmissions) {
        this.id = id;
        this.courseName = courseName;
        this.assignmentName = assignmentName;
        this.courseVariant = courseVariant;
        this.facultyName = facultyName;
        this.publish_date_long = publish_date_long;
        this.submission_last_date_long = submission_last_date_long;
        this.hwOnlineSubmissions = hwOnlineSubmissions;
    }

    public int getId() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public String getCourseVariant() {
        return courseVariant;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public long getPublish_date_long() {
        return publish_date_long;
    }

    public long getSubmission_last_date_long() {
        return submission_last_date_long;
    }

    public String getHwOnlineSubmissions() {
        return hwOnlineSubmissions;
    }
}
