package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The units of one enabled grade and volume.
 */
public class BookUnitsInfoEntity implements Serializable {

    public int grade_id;
    public int volume;
    public List<Unit> units;

    public static class Unit implements Serializable {

        public int unit_id;
        public String unit_name;
    }
}
