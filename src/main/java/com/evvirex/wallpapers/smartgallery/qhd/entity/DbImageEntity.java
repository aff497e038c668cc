/*
 * Persists one image's ids, URLs, author, category, like state, tags and counts as a Sugar ORM
 * record, so each public field maps to a table column.
 */
package com.evvirex.wallpapers.smartgallery.qhd.entity;

import com.orm.SugarRecord;

public class DbImageEntity extends SugarRecord {
    public String imageId, name, simpleUrl, medUrl, fullUrl, author, catId;
    public boolean isLiked;
    public String tags;
    public int likeCount, type;

    /**
     * Sugar ORM needs this no-argument constructor to create instances when it reads rows.
     */
    public DbImageEntity() {
    }

    public DbImageEntity(String imageId, String name, String simpleUrl, String medUrl, String fullUrl, String author,
                         String catId, boolean isLiked, String tags, int likeCount, int type) {
        this.imageId = imageId;
        this.name = name;
        this.simpleUrl = simpleUrl;
        this.medUrl = medUrl;
        this.fullUrl = fullUrl;
        this.author = author;
        this.catId = catId;
        this.isLiked = isLiked;
        this.tags = tags;
        this.likeCount = likeCount;
        this.type = type;
    }
}
