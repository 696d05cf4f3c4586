/*
 * ObjectBox entity for one playlist category; PlayListCategoriesTableCursor writes cat_id, name,
 * image and selected, then stores the assigned id back here.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class PlayListCategoriesTable {
    @Id
    public long id;
    public int cat_id = 0;
    public String name = "";
    public String image = "";
    public boolean selected = false;

    public PlayListCategoriesTable() {
    }

    public PlayListCategoriesTable(int cat_id, String name, String image) {
        this.cat_id = cat_id;
        this.name = name;
        this.image = image;
    }
}
