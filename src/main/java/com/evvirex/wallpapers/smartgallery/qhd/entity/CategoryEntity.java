/*
 * Holds a category's numeric id, display name and icon URL as public mutable fields.
 */
package com.evvirex.wallpapers.smartgallery.qhd.entity;

public class CategoryEntity {
    public int id;
    public String name, iconUrl;

    public CategoryEntity(int id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }
}
