/*
 * Download record persisted by ObjectBox that combines track details, artist details and download
 * progress in one flat entity. String fields start as empty strings and numbers start at zero. An
 * object built with the no-argument constructor is therefore stored with those values rather than
 * with unset properties.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DownloadTable {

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
    public String quality = "";
    public int status = 0;
    public int download_id = 0;
    public double percent = 0.0;
    public String url = "";

    /**
     * Copies every argument as given. A null string here replaces the empty-string default, and
     * put then leaves that property unset.
     */
    public DownloadTable(int music_id, String title, String type, String link, String image_url, String lyric_track, String views, String likes, String artist_name, String artist_image, String artist_description, int artist_followers, int artist_id, int artist_p_id, boolean followed, String item_ids, String quality, int status, int download_id, double percent, String url) {
        this.music_id = music_id;
        this.title = title;
        this.type = type;
        this.link = link;
        this.image_url = image_url;
        this.lyric_track = lyric_track;
        this.views = views;
        this.likes = likes;
        this.artist_name = artist_name;
        this.artist_image = artist_image;
        this.artist_description = artist_description;
        this.artist_followers = artist_followers;
        this.artist_id = artist_id;
        this.artist_p_id = artist_p_id;
        this.followed = followed;
        this.item_ids = item_ids;
        this.quality = quality;
        this.status = status;
        this.download_id = download_id;
        this.percent = percent;
        this.url = url;
    }

    /**
     * Keeps all field defaults. id stays 0, so the first put inserts a new record.
     */
    public DownloadTable() {
    }
}
