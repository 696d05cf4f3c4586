/*
 * ObjectBox entity holding a suggestion title under a long id.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class SuggestionsTable {

    @Id
    public long id;

    public String title = "";
}
