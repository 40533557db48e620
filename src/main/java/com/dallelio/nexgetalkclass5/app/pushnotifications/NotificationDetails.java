/*
 * Plain data holder for one notification row in the list, filled through its setters. expanded
 * starts false, so every row starts with its picture closed.
 */
package com.dallelio.nexgetalkclass5.app.pushnotifications;

/**
 * A notification row as the list shows it; expanded tells whether its picture is open.
 */
public class NotificationDetails {
    private int id;
    private String message;
    private String title;
    private String fileName;
    private String timeStamp;
    /**
     * Starts false, so a new row shows its picture closed.
     */
    private boolean expanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
