package com.study.library.model;

import java.io.Serializable;

/**
 * A message to the teacher; description holds JSON whose shape depends on the type.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 3620794917423558921L;

    private MessageType type;
    private String title;
    private String description;
    private long createdTime;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
