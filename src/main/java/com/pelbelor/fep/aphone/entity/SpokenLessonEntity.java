/*
 * Stored lesson listing for one user: lesson id, name, image, remark, star and a lock flag that
 * defaults to false.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.pelbelor.fep.aphone.OwnApplication;

import java.io.Serializable;

public class SpokenLessonEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    /**
     * These initializers read OwnApplication.getUser() on every construction, so a user must be
     * set before any instance is created.
     */
    public int grade_id = OwnApplication.getUser().grade_id;
    public int volume = OwnApplication.getUser().volume;
    public int lesson_id;
    public int star;//0,1,2,3
    public String name;
    public String image_url;
    public String remark;
    public boolean isLock = false;
}
