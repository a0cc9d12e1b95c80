package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a book: its image, its size in page units and its click regions.
 */
public class BookPageEntity implements Serializable {

    public int id;
    public String image;
    public int width;
    public int height;
    public List<BookPageDataEntity> click_data;
}
