/*
 * ObjectBox entity with a long id and seven String fields, each starting as an empty string rather
 * than null.
 */
package com.lorratix.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class VitrinTable {

    @Id
    public long id;

    public String vitrin_type = "";
    public String title = "";
    public String filter = "";
    public String limit = "";
    public String category = "";
    public String order = "";
    public String items = "";

}
