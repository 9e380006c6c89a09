/*
 * A student's record of a homework; the content screen test shows that a status of 1 makes the
 * screen load answers from stored evaluations.
 */
package com.zalbevia.student.response.vo;

public class StudentHomework {
    public int id;
    public int status;
    public int homeworkId;
    public int type;
    public boolean isExercise;
}
