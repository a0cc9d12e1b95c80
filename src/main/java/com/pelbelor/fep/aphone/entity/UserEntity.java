/*
 * Holds the pupil's profile as public fields: ids, avatar, names, sex, birthday as a number and as
 * text, phone, school, grade, volume, class, region codes with names, code, password, requestType
 * and a nested membership.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The pupil.
 */
public class UserEntity implements Serializable {

    public long user_id;
    public int avatar_id;
    public String avatar_url;
    public String nick_name;
    public String real_name;
    public int sex;
    public long birthday;
    public String birthday_str;
    public String phone;
    public int school_id;
    public String school_name;
    /**
     * LessonFragment.loadData sends grade_id and volume as the arguments of request 105.
     */
    public int grade_id;
    public int volume;
    public String signature;
    public int province_code;
    public String province_name;
    public int city_code;
    public String city_name;
    public int area_code;
    public String area_name;
    public int class_id;
    public String class_name;
    public int message_id;
    public int business_id;
    public String code;
    public String password;
    public int requestType;
    public UserMemberEntity memberInfo;
}
