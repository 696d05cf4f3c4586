/*
 * ObjectBox entity for one playlist row, written by PlayListTableCursor, with text fields
 * defaulting to empty strings.
 */
package com.lorratix.android.Entities;

import android.text.TextUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

@Entity
public class PlayListTable {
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

    public PlayListTable() {
    }

    /**
     * Parameters run in a different order from the fields, so callers must match positions;
     * item_ids stays empty and id stays 0.
     */
    public PlayListTable(int play_id, String name, String musics_count, List<String> images, String link, String content, String type, String likes, String dislikes) {
        this.play_id = play_id;
        this.content = content;
        this.type = type;
        this.likes = likes;
        this.dislikes = dislikes;
        this.name = name;
        this.musics_count = musics_count;
        this.link = link;
        // Images are kept as one comma-joined string, so [a.jpg, b.jpg] becomes a.jpg,b.jpg.
        this.images = TextUtils.join(",", images);
    }
}
