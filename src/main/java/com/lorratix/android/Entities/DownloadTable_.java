/*
 * Describes the DownloadTable entity to ObjectBox: its names, entity id, cursor factory, id getter
 * and one Property per stored field. The store reads this metadata through the EntityInfo getters,
 * and each getter returns a static constant. The static Property fields can also be used directly
 * as typed handles for the fields. Each Property's third constructor argument is its property id,
 * and the cursors in this package read that id through .id as a column number, so the field list,
 * the property ids and the cursor must agree.
 */
package com.lorratix.android.Entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DownloadTable_ implements EntityInfo<DownloadTable> {

    public static final String __DB_NAME = "DownloadTable";

    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "DownloadTable";

    public static final Class<DownloadTable> __ENTITY_CLASS = DownloadTable.class;

    /**
     * The store uses this factory to create DownloadTable cursors, each one bound to a
     * transaction.
     */
    public static final CursorFactory<DownloadTable> __CURSOR_FACTORY = new DownloadTableCursor.DownloadTableCursorFactory();

    /**
     * @see IdGetter
     */
    @Internal
    public static final DownloadTableIdGetter idGetter = new DownloadTableIdGetter();

    /**
     * This must be declared before the Property fields. Static fields initialize in text order and
     * each Property takes __INSTANCE as its owner, so declaring it lower would give every Property
     * a null owner.
     */
    public static final DownloadTable_ __INSTANCE = new DownloadTable_();

    /**
     * Ordinal 0 and property id 1. The extra true marks this as the id property, and the last
     * argument gives its database name.
     */
    public static final Property<DownloadTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");

    /**
     * The second argument is the field's index in __ALL_PROPERTIES and the third is its property
     * id, which is one higher throughout this class. For example, title is index 2 and property id
     * 3.
     */
    public static final Property<DownloadTable> music_id = new Property<>(__INSTANCE, 1, 2, int.class, "music_id");

    public static final Property<DownloadTable> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    public static final Property<DownloadTable> type = new Property<>(__INSTANCE, 3, 4, String.class, "type");

    public static final Property<DownloadTable> link = new Property<>(__INSTANCE, 4, 5, String.class, "link");

    public static final Property<DownloadTable> image_url = new Property<>(__INSTANCE, 5, 6, String.class, "image_url");

    public static final Property<DownloadTable> lyric_track = new Property<>(__INSTANCE, 6, 7, String.class,
            "lyric_track");

    public static final Property<DownloadTable> views = new Property<>(__INSTANCE, 7, 8, String.class, "views");

    public static final Property<DownloadTable> likes = new Property<>(__INSTANCE, 8, 9, String.class, "likes");

    public static final Property<DownloadTable> artist_name = new Property<>(__INSTANCE, 9, 10, String.class,
            "artist_name");

    public static final Property<DownloadTable> artist_image = new Property<>(__INSTANCE, 10, 11, String.class,
            "artist_image");

    public static final Property<DownloadTable> artist_description = new Property<>(__INSTANCE, 11, 12, String.class,
            "artist_description");

    public static final Property<DownloadTable> artist_followers = new Property<>(__INSTANCE, 12, 13, int.class,
            "artist_followers");

    public static final Property<DownloadTable> artist_id = new Property<>(__INSTANCE, 13, 14, int.class, "artist_id");

    public static final Property<DownloadTable> artist_p_id = new Property<>(__INSTANCE, 14, 15, int.class,
            "artist_p_id");

    public static final Property<DownloadTable> followed = new Property<>(__INSTANCE, 15, 16, boolean.class, "followed");

    public static final Property<DownloadTable> item_ids = new Property<>(__INSTANCE, 16, 17, String.class, "item_ids");

    public static final Property<DownloadTable> quality = new Property<>(__INSTANCE, 17, 18, String.class, "quality");

    public static final Property<DownloadTable> status = new Property<>(__INSTANCE, 18, 19, int.class, "status");

    public static final Property<DownloadTable> download_id = new Property<>(__INSTANCE, 19, 20, int.class,
            "download_id");

    /**
     * This is the only double-typed property of the entity.
     */
    public static final Property<DownloadTable> percent = new Property<>(__INSTANCE, 20, 21, double.class, "percent");

    public static final Property<DownloadTable> url = new Property<>(__INSTANCE, 21, 22, String.class, "url");

    /**
     * The order here matches the index passed to each Property. Because the array is declared
     * after the properties, it holds initialized objects rather than nulls.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DownloadTable>[] __ALL_PROPERTIES = new Property[]{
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
            item_ids,
            quality,
            status,
            download_id,
            percent,
            url
    };

    /**
     * This is the same object as id, and getIdProperty returns it.
     */
    public static final Property<DownloadTable> __ID_PROPERTY = id;

    /**
     * Each EntityInfo getter below returns its matching static constant, so every call yields the
     * same shared object.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<DownloadTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<DownloadTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<DownloadTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DownloadTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DownloadTable> getIdGetter() {
        return idGetter;
    }

    @Internal
    public static final class DownloadTableIdGetter implements IdGetter<DownloadTable> {
        /**
         * Reads the public id field directly, with no lookup.
         */
        @Override
        public long getId(DownloadTable object) {
            return object.id;
        }
    }
}
