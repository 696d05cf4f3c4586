/*
 * Persisted ObjectBox record that ties a music_id to one download link and its quality. Link
 * values are unique and indexed by full value.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.IndexType;
import io.objectbox.annotation.Unique;

@Entity
public class DownloadLinksTable {

    @Id
    public long id;
    public int music_id;
    @Unique
    @Index(type = IndexType.VALUE)
    public String link;
    public String quality;

}
