/*
 * Holds the metadata ObjectBox uses for VitrinTable: its names, model entity id 1, the id property
 * plus seven String properties, an id reader and the cursor factory from VitrinTableCursor. The
 * getters return the static constants. VitrinTableCursor takes each property's id from here when
 * it writes. Property ids here are not contiguous, so ordinal and id must be kept apart.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class VitrinTable_ implements EntityInfo<VitrinTable> {

  public static final String __DB_NAME = "VitrinTable";

  public static final int __ENTITY_ID = 1;

  public static final String __ENTITY_NAME = "VitrinTable";

  public static final Class<VitrinTable> __ENTITY_CLASS = VitrinTable.class;

  public static final CursorFactory<VitrinTable> __CURSOR_FACTORY = new VitrinTableCursor.CursorFactoryImpl();

  @Internal
  public static final VitrinTableIdGetter __ID_GETTER = new VitrinTableIdGetter();

  /**
   * Kept above the Property fields, which receive it as their owner during top-to-bottom static
   * initialization.
   */
  public final static VitrinTable_ __INSTANCE = new VitrinTable_();

  public final static io.objectbox.Property<VitrinTable> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public final static io.objectbox.Property<VitrinTable> vitrin_type = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "vitrin_type");

  /**
   * Ordinal 2 but property id 4. Ordinals run 0 to 7 in declaration order while ids do not, e.g.
   * filter is ordinal 3 with id 9.
   */
  public final static io.objectbox.Property<VitrinTable> title = new io.objectbox.Property<>(__INSTANCE, 2, 4, String.class, "title");

  public final static io.objectbox.Property<VitrinTable> filter = new io.objectbox.Property<>(__INSTANCE, 3, 9, String.class, "filter");

  public final static io.objectbox.Property<VitrinTable> limit = new io.objectbox.Property<>(__INSTANCE, 4, 10, String.class, "limit");

  public final static io.objectbox.Property<VitrinTable> category = new io.objectbox.Property<>(__INSTANCE, 5, 11, String.class, "category");

  public final static io.objectbox.Property<VitrinTable> order = new io.objectbox.Property<>(__INSTANCE, 6, 12, String.class, "order");

  /**
   * items is last by ordinal yet has id 8, which is below filter's 9, so sorting by id would not
   * give the order of __ALL_PROPERTIES.
   */
  public final static io.objectbox.Property<VitrinTable> items = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "items");

  /**
   * Each property's index in this array equals its ordinal, so entries must stay in ordinal order.
   */
  @SuppressWarnings("unchecked")
  public final static io.objectbox.Property<VitrinTable>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    vitrin_type,
    title,
    filter,
    limit,
    category,
    order,
    items
  };

  public final static io.objectbox.Property<VitrinTable> __ID_PROPERTY = id;

  @Override
  public io.objectbox.Property<VitrinTable>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public io.objectbox.Property<VitrinTable> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<VitrinTable> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<VitrinTable> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public Class<VitrinTable> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  public static final class VitrinTableIdGetter implements IdGetter<VitrinTable> {
    @Override
    public long getId(VitrinTable object) {
      return object.id;
    }
  }
}
