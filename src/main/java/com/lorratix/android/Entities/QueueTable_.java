/*
 * Describes the QueueTable entity to ObjectBox: its store and entity names, its model entity id,
 * its 17 persisted properties with their types, which property is the id, how to read an id and
 * how to make cursors. The store calls the EntityInfo getters, and each returns one of the static
 * constants below. Queries use the public Property fields as typed references to columns. All
 * state is static and final and is shared by every caller.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class QueueTable_ implements EntityInfo<QueueTable> {

  public static final String __DB_NAME = "QueueTable";

  /**
   * Model id of the entity, which must match the entity id in the store's model.
   */
  public static final int __ENTITY_ID = 13;

  public static final String __ENTITY_NAME = "QueueTable";

  public static final Class<QueueTable> __ENTITY_CLASS = QueueTable.class;

  /**
   * Cursors for this entity come from the factory nested in QueueTableCursor, and ObjectBox gets
   * it through getCursorFactory.
   */
  public static final CursorFactory<QueueTable> __CURSOR_FACTORY = new QueueTableCursor.QueueTableCursorFactory();

  @Internal
  public static final QueueTableIdGetter __ID_GETTER = new QueueTableIdGetter();

  /**
   * This has to be declared before the Property fields. Java runs static initializers in textual
   * order, so placing it below them would pass null as the owning entity to every Property.
   */
  public final static QueueTable_ __INSTANCE = new QueueTable_();

  /**
   * The arguments are the entity, the ordinal (position in __ALL_PROPERTIES), the property id, the
   * Java type, the field name, the id flag and the database name. Here each property id is its
   * ordinal plus one, e.g. music_id has ordinal 1 and id 2.
   */
  public final static io.objectbox.Property<QueueTable> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public final static io.objectbox.Property<QueueTable> music_id = new io.objectbox.Property<>(__INSTANCE, 1, 2, int.class, "music_id");

  public final static io.objectbox.Property<QueueTable> title = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "title");

  public final static io.objectbox.Property<QueueTable> type = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "type");

  public final static io.objectbox.Property<QueueTable> link = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "link");

  public final static io.objectbox.Property<QueueTable> image_url = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "image_url");

  public final static io.objectbox.Property<QueueTable> lyric_track = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "lyric_track");

  public final static io.objectbox.Property<QueueTable> views = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "views");

  public final static io.objectbox.Property<QueueTable> likes = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "likes");

  public final static io.objectbox.Property<QueueTable> artist_name = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "artist_name");

  public final static io.objectbox.Property<QueueTable> artist_image = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "artist_image");

  public final static io.objectbox.Property<QueueTable> artist_description = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "artist_description");

  public final static io.objectbox.Property<QueueTable> artist_followers = new io.objectbox.Property<>(__INSTANCE, 12, 13, int.class, "artist_followers");

  public final static io.objectbox.Property<QueueTable> artist_id = new io.objectbox.Property<>(__INSTANCE, 13, 14, int.class, "artist_id");

  public final static io.objectbox.Property<QueueTable> artist_p_id = new io.objectbox.Property<>(__INSTANCE, 14, 15, int.class, "artist_p_id");

  /**
   * followed is the only boolean column. music_id, artist_followers, artist_id and artist_p_id are
   * int, id is long, and the rest are String.
   */
  public final static io.objectbox.Property<QueueTable> followed = new io.objectbox.Property<>(__INSTANCE, 15, 16, boolean.class, "followed");

  public final static io.objectbox.Property<QueueTable> item_ids = new io.objectbox.Property<>(__INSTANCE, 16, 17, String.class, "item_ids");

  /**
   * The array order must follow the ordinals above, from index 0 (id) through 16 (item_ids),
   * because an ordinal is a position in this array.
   */
  @SuppressWarnings("unchecked")
  public final static io.objectbox.Property<QueueTable>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    music_id,
    title,
    type,
    link,
    image_url,
    lyric_track,
    views,
    likes,
    artist_name,
    artist_image,
    artist_description,
    artist_followers,
    artist_id,
    artist_p_id,
    followed,
    item_ids
  };

  public final static io.objectbox.Property<QueueTable> __ID_PROPERTY = id;

  @Override
  public io.objectbox.Property<QueueTable>[] getAllProperties() {
    // Returns the shared static array itself, so a caller that writes into it changes it for every
    // later caller.
    return __ALL_PROPERTIES;
  }

  @Override
  public io.objectbox.Property<QueueTable> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<QueueTable> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<QueueTable> getCursorFactory() {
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
  public Class<QueueTable> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  public static final class QueueTableIdGetter implements IdGetter<QueueTable> {
    @Override
    public long getId(QueueTable object) {
      // Reads the public id field directly, so a null object throws NullPointerException.
      return object.id;
    }
  }
}
