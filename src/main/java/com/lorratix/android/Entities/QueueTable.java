/*
 * ObjectBox entity for one queued track with its artist details, written by QueueTableCursor; with
 * only an empty constructor, callers set fields directly.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class QueueTable {
    @Id
    public long id;
    public int music_id = 0;
    /**
     * Empty defaults mean put writes every string, since the cursor omits only null ones.
     */
    public String title = "";
    public String type = "";
    public String link = "";
    public String image_url = "";
    public String lyric_track = "";
    public String views = "";
    public String likes = "";
    public String artist_name = "";
    public String artist_image = "";
    public String artist_description = "";
    public int artist_followers = 0;
    public int artist_id = 0;
    public int artist_p_id = 0;
    public boolean followed = false;
    public String item_ids = "";

    public QueueTable() {
    }
}
