/*
 * Record of a certification request: name, identity card, qualification, school, identity, status,
 * creation and handling times, and experience. Identity and status are stored as raw strings and
 * turned into enums only when read. A string that matches no constant name, including null, reads
 * back as a fixed default rather than failing.
 */
package com.study.library.model;

public class Certificate {

    private long id;
    private long teacherId;
    private String name;
    private String identityCard;
    private String qualification;
    private String school;
    private String identity; // teacher OR student
    private String status;
    private long createdTime;
    private long handleTime;
    private long experience;

    public Certificate() {}

    /**
     * Leaves id, the times and experience at 0 and status at null, so a certificate built this way
     * reads back as FAILED from getStatus until setStatus is called.
     */
    public Certificate(long teacherId, String name, String identity, String school) {
        this.teacherId = teacherId;
        this.name = name;
        this.identity = identity;
        this.school = school;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Compares the stored string with each constant's name case-sensitively. For example,
     * "SCHOOL_TEACHER" gives SCHOOL_TEACHER, while "school_teacher" or null falls through to
     * UNIVERSITY_STUDENT.
     */
    public Identity getIdentity() {
        for (Identity i : Identity.values()) {
            if (i.toString().equals(identity)) return i;
        }
        return Identity.UNIVERSITY_STUDENT;
    }

    /**
     * Takes a String while the getter returns Identity, so setting from an enum means passing its
     * name().
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Uses the same exact name match. "SUCCESS" gives SUCCESS, while null, "" or "success" gives
     * FAILED.
     */
    public CertificateStatus getStatus() {
        for (CertificateStatus c : CertificateStatus.values()) {
            if (c.toString().equals(status)) return c;
        }
        return CertificateStatus.FAILED;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }
}
