/*
 * ObjectBox entity that stores one title string under a numeric id.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class HistoryTable
{
    @Id
    public long id;

    public String title = "";
}
