/*
 * Holds one child's row data as strings. Only the custom name can change after construction,
 * through setcust_name. CustomListViewAdapter reads it on every getView, so a rename shows once
 * the row is drawn again.
 */
package com.school.pits_jaww.pitschool.listview;

/**
 * One child: server name, id (stid), the parent's own name for it and its photo URL.
 */
public class RowItem {
    private String imageId;
    private String name;
    private String id;
    private String cust_name;
    /**
     * The string CustomListViewAdapter hands to Picasso's load; null or empty means the default
     * drawable is shown.
     */
    private String img_byte;

    public RowItem(String imageId, String name, String id, String cust_name, String img_byte) {
        this.imageId = imageId;
        this.name = name;
        this.id = id;
        this.cust_name = cust_name;
        this.img_byte = img_byte;
    }

    public String getImageId() {
        return imageId;
    }

    public String getname() {
        return name;
    }

    public String getid() {
        return id;
    }

    public String getcust_name() {
        return cust_name;
    }

    public void setcust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getImg_byte() {
        return img_byte;
    }
}
