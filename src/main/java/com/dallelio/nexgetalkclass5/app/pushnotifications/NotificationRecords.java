/*
 * Holds one notification's id, message, title, file name and time stamp exactly as the constructor
 * receives them. There are no setters, so a record keeps those five values for its whole life, and
 * the time stamp stays a string that is never parsed.
 */
package com.dallelio.nexgetalkclass5.app.pushnotifications;

/**
 * A notification row as stored by DatabaseHelper.
 */
public class NotificationRecords {
    private int id;
    private String message;
    private String title;
    private String fileName;
    private String timeStamp;

    public NotificationRecords(int id, String message, String title, String fileName, String timeStamp) {
        this.id = id;
        this.message = message;
        this.title = title;
        this.fileName = fileName;
        this.timeStamp = timeStamp;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
