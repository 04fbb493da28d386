/*
 * Kind of certified person, read from Certificate's identity string.
 */
package com.study.library.model;

public enum Identity {
    UNIVERSITY_STUDENT,   /* 大学生*/
    SCHOOL_TEACHER        /* 校内老师 */
}
