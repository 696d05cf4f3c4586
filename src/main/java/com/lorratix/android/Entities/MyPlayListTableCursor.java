package com.lorratix.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "MyPlayListTable".
 *
 * @see io.objectbox.Cursor
 */
public final class MyPlayListTableCursor extends Cursor<MyPlayListTable> {
    public final static MyPlayListTable_.MyPlayListTableIdGetter idGetter = MyPlayListTable_.__ID_GETTER;

    public final static int playIdIndex = MyPlayListTable_.play_id.id;
    public final static int nameIndex = MyPlayListTable_.name.id;
    public final static int contentIndex = MyPlayListTable_.content.id;
    public final static int typeIndex = MyPlayListTable_.type.id;
    public final static int likesIndex = MyPlayListTable_.likes.id;
    public final static int dislikesIndex = MyPlayListTable_.dislikes.id;
    public final static int musicsCountIndex = MyPlayListTable_.musics_count.id;
    public final static int imagesIndex = MyPlayListTable_.images.id;
    public final static int linkIndex = MyPlayListTable_.link.id;
    public final static int itemIdsIndex = MyPlayListTable_.item_ids.id;
    public final static int likedIndex = MyPlayListTable_.liked.id;

    /**
     * @generated
     */
    public MyPlayListTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MyPlayListTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MyPlayListTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @generated
     */
    @Override
    public final long put(MyPlayListTable entity) {
        String name = entity.name;
        int __id2 = name != null ? nameIndex : 0;
        String content = entity.content;
        int __id3 = content != null ? contentIndex : 0;
        String type = entity.type;
        int __id4 = type != null ? typeIndex : 0;
        String likes = entity.likes;
        int __id5 = likes != null ? likesIndex : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, name, __id3, content, __id4, type, __id5, likes);

        String dislikes = entity.dislikes;
        int __id6 = dislikes != null ? dislikesIndex : 0;
        String musics_count = entity.musics_count;
        int __id7 = musics_count != null ? musicsCountIndex : 0;
        String images = entity.images;
        int __id8 = images != null ? imagesIndex : 0;
        String link = entity.link;
        int __id9 = link != null ? linkIndex : 0;

        collect400000(cursor, 0, 0, __id6, dislikes, __id7, musics_count, __id8, images, __id9, link);

        String item_ids = entity.item_ids;
        int __id10 = item_ids != null ? itemIdsIndex : 0;

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id10, item_ids, 0, null, 0, null, 0, null,
                playIdIndex, entity.play_id, likedIndex, entity.liked ? 1 : 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * @generated
     */
    @Internal
    public static final class MyPlayListTableCursorFactory implements CursorFactory<MyPlayListTable> {
        @Override
        public Cursor<MyPlayListTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MyPlayListTableCursor(tx, cursor, boxStore);
        }
    }
}
