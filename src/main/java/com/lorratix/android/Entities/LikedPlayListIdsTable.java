/*
 * ObjectBox entity that stores one liked playlist id under a numeric key.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class LikedPlayListIdsTable
{
    @Id
    public long id;

    public LikedPlayListIdsTable()
    {

    }

    public LikedPlayListIdsTable(int playId)
    {
        // This runs after the field initializer, so playId replaces the default of 0.
        play_id = playId;
    }

    public int play_id = 0;
}
