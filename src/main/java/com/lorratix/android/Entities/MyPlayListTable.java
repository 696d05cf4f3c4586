/*
 * Entity for a playlist whose images list is stored as one comma-joined string; the other fields
 * keep non-null defaults unless the constructor overwrites them.
 */
package com.lorratix.android.Entities;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

@Entity
public class MyPlayListTable {
    @Id
    public long id;

    public int play_id = 0;
    public String name = "";
    public String content = "";
    public String type = "";
    public String likes = "";
    public String dislikes = "";
    public String musics_count = "";
    public String images = "";
    public String link = "";
    public String item_ids = "";
    public boolean liked = false;

    /**
     * Needed because the model sets USE_NO_ARG_CONSTRUCTOR, and declaring the other constructor
     * removes Java's implicit one.
     */
    public MyPlayListTable() {
    }

    public MyPlayListTable(int play_id, String name, String musics_count, List<String> images, String link,
                           String content, String type, String likes, String dislikes) {
        this.play_id = play_id;
        this.name = name;
        this.musics_count = musics_count;
        // Joins with commas, so [a.jpg, b.jpg] becomes "a.jpg,b.jpg" and an empty list gives an
        // empty string; item_ids and liked keep their defaults.
        this.images = TextUtils.join(",", images);
        this.link = link;
        this.content = content;
        this.type = type;
        this.likes = likes;
        this.dislikes = dislikes;
    }
}
