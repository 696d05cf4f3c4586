/*
 * Plain ObjectBox entity for one music item, whose public fields start at non-null defaults (empty
 * strings, zero, false); MusicTableCursor writes it and MusicTable_ describes it.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class MusicTable {
    /**
     * Zero until the first put, when MusicTableCursor.put stores the ID the store assigns back
     * into this field.
     */
    @Id
    public long id;
    public int music_id = 0;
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
}
