/*
 * Holds a sub stream's id, icon resource and title, which the adapter reads to fill one grid cell.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

public class SubStreamItem {

    private String id;

    private Integer iconResId;
    private String title;

    public String getTitle() {
        return title;
    }

    Integer getIconRes() {
        return iconResId;
    }

    String getId() {
        return id;
    }

}
