/*
 * Holds the metadata ObjectBox uses for SuggestionsTable: its names, model entity id 5, the id and
 * title properties, an id reader and the cursor factory from SuggestionsTableCursor. The getters
 * return static constants. SuggestionsTableCursor reads title.id from here to tag the value it
 * writes, so the property id set here decides where the title is stored.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SuggestionsTable_ implements EntityInfo<SuggestionsTable> {

  public static final String __DB_NAME = "SuggestionsTable";

  public static final int __ENTITY_ID = 5;

  public static final String __ENTITY_NAME = "SuggestionsTable";

  public static final Class<SuggestionsTable> __ENTITY_CLASS = SuggestionsTable.class;

  public static final CursorFactory<SuggestionsTable> __CURSOR_FACTORY = new SuggestionsTableCursor.CursorFactoryImpl();

  @Internal
  public static final SuggestionsTableIdGetter __ID_GETTER = new SuggestionsTableIdGetter();

  /**
   * Must come before the Property fields, which take it as their owner while static initializers
   * run top to bottom.
   */
  public final static SuggestionsTable_ __INSTANCE = new SuggestionsTable_();

  public final static io.objectbox.Property<SuggestionsTable> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  /**
   * Ordinal 1 and property id 2. The cursor uses the id, not the ordinal.
   */
  public final static io.objectbox.Property<SuggestionsTable> title = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "title");

  @SuppressWarnings("unchecked")
  public final static io.objectbox.Property<SuggestionsTable>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    title
  };

  public final static io.objectbox.Property<SuggestionsTable> __ID_PROPERTY = id;

  @Override
  public io.objectbox.Property<SuggestionsTable>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public io.objectbox.Property<SuggestionsTable> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<SuggestionsTable> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<SuggestionsTable> getCursorFactory() {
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
  public Class<SuggestionsTable> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  public static final class SuggestionsTableIdGetter implements IdGetter<SuggestionsTable> {
    @Override
    public long getId(SuggestionsTable object) {
      // The caller must pass a non-null object. A fresh object has id 0 until a put writes back
      // the assigned id.
      return object.id;
    }
  }
}
