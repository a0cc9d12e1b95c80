package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One entry of a book's table of contents.
 */
public class ContentEntity implements Serializable {

    public int id;
    public String title;
    public int page_no;
}
