/*
 * Each instance is both a database row, keyed by the @Id field _id, and a server message, whose
 * own number is id. The store pairs the two by id and userId. Plain getters and setters wrap every
 * field except _id.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * A message to the pupil (a row of the app database); add_time is in seconds.
 */
public class MessageEn implements Serializable {

    /**
     * Local row key, separate from the server's id.
     */
    @Id
    public int _id;
    public int id;
    public long userId;
    public int type;
    public String title;
    public String content;
    /**
     * Stored as an int and compared by subtraction when messages are sorted newest first.
     */
    public int add_time;
    public String add_time_str;
    /**
     * Read flag, set to 1 once the message is read. Merging keeps the larger value, so a server
     * update never turns it back to 0.
     */
    public int is_read;
    public int isSynReadState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public String getAdd_time_str() {
        return add_time_str;
    }

    public void setAdd_time_str(String add_time_str) {
        this.add_time_str = add_time_str;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getIsSynReadState() {
        return isSynReadState;
    }

    public void setIsSynReadState(int isSynReadState) {
        this.isSynReadState = isSynReadState;
    }
}
