/*
 * Stored scene listing for one user: scene id, name, remark, image, star and a lock flag that
 * defaults to false.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SpokenSceneEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    public int scene_id;
    public int star;//0,1,2,3
    public String name;
    public String remark;
    public String image_url;
    public boolean isLock = false;
}
