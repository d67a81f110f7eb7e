/*
 * Holds one product category as a serializable record: its own id, three level ids, a name and a
 * float feeRatio. All of these are set at construction and then read or changed through plain
 * accessors. getAsString flattens the record to five strings.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCategoryModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long level1Id;
    private long level2Id;
    private long level3Id;
    private String name;// category name
    private float feeRatio;

    /**
     * This is the only constructor, so every instance needs all six values up front and no
     * defaults apply.
     */
    public ProductCategoryModel(long id, long level1Id, long level2Id, long level3Id,
            String name, float feeRatio) {
        this.id = id;
        this.level1Id = level1Id;
        this.level2Id = level2Id;
        this.level3Id = level3Id;
        this.name = name;
        this.feeRatio = feeRatio;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLevel1Id() {
        return level1Id;
    }

    public void setLevel1Id(long level1Id) {
        this.level1Id = level1Id;
    }

    public long getLevel2Id() {
        return level2Id;
    }

    public void setLevel2Id(long level2Id) {
        this.level2Id = level2Id;
    }

    public long getLevel3Id() {
        return level3Id;
    }

    public void setLevel3Id(long level3Id) {
        this.level3Id = level3Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getFeeRatio() {
        return feeRatio;
    }

    public void setFeeRatio(float feeRatio) {
        this.feeRatio = feeRatio;
    }

    /**
     * Returns id, level1Id, level2Id, level3Id and name in that order, leaving out feeRatio.
     * String.valueOf turns a null name into the text "null", so (7, 1, 2, 7, null) gives ["7",
     * "1", "2", "7", "null"].
     */
    public ArrayList<String> getAsString() {
        ArrayList<String> result = new ArrayList<String>(0);

        result.add(String.valueOf(id));
        result.add(String.valueOf(level1Id));
        result.add(String.valueOf(level2Id));
        result.add(String.valueOf(level3Id));
        result.add(String.valueOf(name));

        return result;
    }

}
