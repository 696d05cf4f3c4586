/*
 * Builds the ObjectBox model for thirteen entities and returns a store builder with each of them
 * registered. builder() declares each entity with its entity ID and uid, its last property ID, and
 * its properties with their IDs, types and flags, then calls entityDone before starting the next
 * entity. The finished model goes to a BoxStoreBuilder, and each entity's EntityInfo instance is
 * registered so the store can create cursors and read IDs. Every entity and property ID here must
 * match the generated _ classes, such as MusicTable_ for MusicTable.
 */
package com.lorratix.android.Entities;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class MyObjectBox {
    /**
     * Builds the model again on each call; nothing is cached, so two calls yield two independent
     * builders.
     */
    public static BoxStoreBuilder builder() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity ID is 15, paired with PlayListCategoriesTable's uid, so a new entity
        // takes 16; IDs 7 and 12 belong to no entity here.
        modelBuilder.lastEntityId(15, 9174520885850965746L);
        // There is only one index, on DownloadLinksTable.link, which takes index ID 1 with this
        // same uid.
        modelBuilder.lastIndexId(1, 2449210192569675452L);
        // No relations are declared between the entities.
        modelBuilder.lastRelationId(0, 0L);

        // ArtistsTable
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ArtistsTable");
        // Entity ID 8; lastPropertyId 12 pairs with the uid of followed, the highest property ID
        // in this entity.
        entityBuilder.id(8, 3947767630354424821L).lastPropertyId(12, 2547796230932396906L);
        // Every entity uses this flag, so ObjectBox builds objects with the class's no-argument
        // constructor and then sets their fields, which means each entity class needs such a
        // constructor.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        // In every entity here, the id property has property id 1 and is the only one flagged ID.
        entityBuilder.property("id", PropertyType.Long).id(1, 9094359043451049427L).flags(PropertyFlags.ID);
        // Every Int, Bool and Double property in this model carries NOT_NULL, while String
        // properties carry no flag and may be null.
        entityBuilder.property("artist_id", PropertyType.Int).id(2, 3781831368031285813L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("p_id", PropertyType.Int).id(3, 6974135753651757800L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("title", PropertyType.String).id(4, 4419156576807819424L);
        // Counts such as musics_count and followers are stored as String, so queries sort them as
        // text, where "10" comes before "9".
        entityBuilder.property("musics_count", PropertyType.String).id(5, 7613328095838087234L);
        entityBuilder.property("video_count", PropertyType.String).id(6, 7235175815485708924L);
        entityBuilder.property("album_count", PropertyType.String).id(7, 2501096891782393888L);
        entityBuilder.property("image", PropertyType.String).id(8, 1272111052789915032L);

        entityBuilder.property("cover_artist_small", PropertyType.String).id(9, 5790780084189985834L);
        entityBuilder.property("followers", PropertyType.String).id(10, 7195468925950429942L);
        entityBuilder.property("biography", PropertyType.String).id(11, 3541380147432701201L);
        // Bool property with ID 12, the last ID, carrying the same uid as lastPropertyId.
        entityBuilder.property("followed", PropertyType.Bool).id(12, 2547796230932396906L).flags(PropertyFlags.NOT_NULL);


        // entityDone finishes this entity before modelBuilder.entity starts the next one, and
        // every block below repeats this order.
        entityBuilder.entityDone();

        // SuggestionsTable
        entityBuilder = modelBuilder.entity("SuggestionsTable");
        // Two properties only, so lastPropertyId is 2 with the uid of title.
        entityBuilder.id(5, 2026474785047150543L).lastPropertyId(2, 2680661355349620984L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        // SuggestionsTable, like HistoryTable below, holds only an ID and a title string.
        entityBuilder.property("id", PropertyType.Long).id(1, 487514256784575145L).flags(PropertyFlags.ID);
        entityBuilder.property("title", PropertyType.String).id(2, 2680661355349620984L);

        entityBuilder.entityDone();

        // PlayListTable
        entityBuilder = modelBuilder.entity("PlayListTable");
        // Property IDs are declared out of order: content, type, likes and dislikes take 8 to 11
        // ahead of musics_count through item_ids at 4 to 7. The ID, not the listing position,
        // identifies each property.
        entityBuilder.id(4, 5703216180505425007L).lastPropertyId(11, 5622918435762936771L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 1070313443179167109L).flags(PropertyFlags.ID);
        entityBuilder.property("play_id", PropertyType.Int).id(2, 6574701149959278346L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(3, 2864531831943841758L);
        entityBuilder.property("content", PropertyType.String).id(8, 1882115828030517692L);
        entityBuilder.property("type", PropertyType.String).id(9, 897295793943560136L);
        entityBuilder.property("likes", PropertyType.String).id(10, 6271172822281281344L);
        entityBuilder.property("dislikes", PropertyType.String).id(11, 5622918435762936771L);
        // musics_count keeps ID 4 although it is listed after dislikes at 11.
        entityBuilder.property("musics_count", PropertyType.String).id(4, 5025241122113473819L);
        entityBuilder.property("images", PropertyType.String).id(5, 892208352082765677L);
        entityBuilder.property("link", PropertyType.String).id(6, 7084997877476349840L);
        entityBuilder.property("item_ids", PropertyType.String).id(7, 4240365976776788088L);

        entityBuilder.entityDone();

        // MyPlayListTable
        entityBuilder = modelBuilder.entity("MyPlayListTable");
        // Same property names as PlayListTable but numbered 1 to 11 in listing order, plus liked
        // at 12. IDs are per entity, so properties with equal names share no ID across entities.
        entityBuilder.id(11, 5931864542826430083L).lastPropertyId(12, 7882115531834361614L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 2461773809387253521L).flags(PropertyFlags.ID);
        entityBuilder.property("play_id", PropertyType.Int).id(2, 3247738923038538780L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(3, 659578115847369694L);
        entityBuilder.property("content", PropertyType.String).id(4, 8349737092896581682L);
        entityBuilder.property("type", PropertyType.String).id(5, 912795290658478514L);
        entityBuilder.property("likes", PropertyType.String).id(6, 2298067456763189726L);
        entityBuilder.property("dislikes", PropertyType.String).id(7, 2567196250450508320L);
        entityBuilder.property("musics_count", PropertyType.String).id(8, 927512816736434371L);
        entityBuilder.property("images", PropertyType.String).id(9, 2183449464395182937L);
        entityBuilder.property("link", PropertyType.String).id(10, 5016315901109946324L);
        entityBuilder.property("item_ids", PropertyType.String).id(11, 2801598877819946913L);
        // liked is the only property MyPlayListTable has beyond PlayListTable, and the constructor
        // in MyPlayListTable leaves it false.
        entityBuilder.property("liked", PropertyType.Bool).id(12, 7882115531834361614L).flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();

        // DownloadLinksTable
        entityBuilder = modelBuilder.entity("DownloadLinksTable");
        entityBuilder.id(2, 4403920624775304098L).lastPropertyId(4, 9016876917580961942L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 3604712293347443057L).flags(PropertyFlags.ID);
        entityBuilder.property("music_id", PropertyType.Int).id(2, 5402565390571674811L).flags(PropertyFlags.NOT_NULL);
        // link is UNIQUE and INDEXED with index ID 1, so a put whose link equals a stored object's
        // link fails, and lookups by link use the index.
        entityBuilder.property("link", PropertyType.String).id(3, 3745865375691666380L).flags(PropertyFlags.UNIQUE | PropertyFlags.INDEXED).indexId(1, 2449210192569675452L);
        // quality has no flag, so it may be null and is not indexed.
        entityBuilder.property("quality", PropertyType.String).id(4, 9016876917580961942L);

        entityBuilder.entityDone();

        // LikedMusicsTable
        entityBuilder = modelBuilder.entity("LikedMusicsTable");
        // Eighteen properties: the same seventeen as QueueTable, numbered the same way, plus
        // synced at 18.
        entityBuilder.id(9, 5322174657016758282L).lastPropertyId(18, 9006268773539816401L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 2293674808216292579L).flags(PropertyFlags.ID);
        // music_id has no index here or in any other entity; DownloadLinksTable.link is the only
        // indexed property.
        entityBuilder.property("music_id", PropertyType.Int).id(2, 1958940891801331903L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("title", PropertyType.String).id(3, 6494703232329246709L);
        entityBuilder.property("type", PropertyType.String).id(4, 2593868196001339252L);
        entityBuilder.property("link", PropertyType.String).id(5, 8509675832614152709L);
        entityBuilder.property("image_url", PropertyType.String).id(6, 2880573927570011654L);
        entityBuilder.property("lyric_track", PropertyType.String).id(7, 5010220087544316757L);
        entityBuilder.property("views", PropertyType.String).id(8, 8927063603277273491L);
        entityBuilder.property("likes", PropertyType.String).id(9, 461177442617510094L);
        entityBuilder.property("artist_name", PropertyType.String).id(10, 1692257368230588219L);
        entityBuilder.property("artist_image", PropertyType.String).id(11, 6545543740213078706L);
        entityBuilder.property("artist_description", PropertyType.String).id(12, 2228291112453191349L);
        entityBuilder.property("artist_followers", PropertyType.Int).id(13, 6314431577075793486L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_id", PropertyType.Int).id(14, 4310173705498984496L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_p_id", PropertyType.Int).id(15, 2129768711001812752L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("followed", PropertyType.Bool).id(16, 2758250650034143183L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("item_ids", PropertyType.String).id(17, 4552416907711614755L);
        // synced, with ID 18, is the one property LikedMusicsTable adds over QueueTable, and its
        // uid is the one given for lastPropertyId.
        entityBuilder.property("synced", PropertyType.Bool).id(18, 9006268773539816401L).flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();

        // HistoryTable
        entityBuilder = modelBuilder.entity("HistoryTable");
        entityBuilder.id(6, 7093445176367503931L).lastPropertyId(2, 3503302956204814297L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 6027481304226152270L).flags(PropertyFlags.ID);
        entityBuilder.property("title", PropertyType.String).id(2, 3503302956204814297L);

        entityBuilder.entityDone();

        // VitrinTable
        entityBuilder = modelBuilder.entity("VitrinTable");
        // The listed IDs are 1, 2, 4 and 8 to 12, so 3, 5, 6 and 7 are on no property. Because
        // lastPropertyId is 12, a new property takes 13 rather than one of those gaps.
        entityBuilder.id(1, 4314709105534682402L).lastPropertyId(12, 7693708232076422265L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 7951181015815559103L).flags(PropertyFlags.ID);
        entityBuilder.property("vitrin_type", PropertyType.String).id(2, 4304349579054304686L);
        entityBuilder.property("title", PropertyType.String).id(4, 6352241950188302651L);
        entityBuilder.property("filter", PropertyType.String).id(9, 1490308489519451571L);
        entityBuilder.property("limit", PropertyType.String).id(10, 6702370040304488093L);
        entityBuilder.property("category", PropertyType.String).id(11, 4579630395891590693L);
        entityBuilder.property("order", PropertyType.String).id(12, 7693708232076422265L);
        // items keeps ID 8 although it is listed last, after order with ID 12.
        entityBuilder.property("items", PropertyType.String).id(8, 5450892324625634439L);

        entityBuilder.entityDone();

        // PlayListCategoriesTable
        entityBuilder = modelBuilder.entity("PlayListCategoriesTable");
        // Entity ID 15, whose uid equals the lastEntityId uid set at the top, making this the
        // highest-numbered entity.
        entityBuilder.id(15, 9174520885850965746L).lastPropertyId(5, 4329216344288751491L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 4264514877771743648L).flags(PropertyFlags.ID);
        entityBuilder.property("cat_id", PropertyType.Int).id(2, 2204910370351185300L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(3, 5343074214606121032L);
        entityBuilder.property("image", PropertyType.String).id(4, 4636745175908370826L);
        entityBuilder.property("selected", PropertyType.Bool).id(5, 4329216344288751491L).flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();

        // LikedPlayListIdsTable
        entityBuilder = modelBuilder.entity("LikedPlayListIdsTable");
        // Holds only a play_id per object, with ID 2 as the last property.
        entityBuilder.id(14, 4328591197985034371L).lastPropertyId(2, 6625684610392330500L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 659184960428394289L).flags(PropertyFlags.ID);
        entityBuilder.property("play_id", PropertyType.Int).id(2, 6625684610392330500L).flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();

        // DownloadTable
        entityBuilder = modelBuilder.entity("DownloadTable");
        // The same first seventeen properties and IDs as QueueTable, followed by download fields
        // at IDs 18 to 22.
        entityBuilder.id(10, 6680658864904683090L).lastPropertyId(22, 9022207019392167684L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 1083157106781236077L).flags(PropertyFlags.ID);
        entityBuilder.property("music_id", PropertyType.Int).id(2, 5924611837084321080L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("title", PropertyType.String).id(3, 2824781903527418223L);
        entityBuilder.property("type", PropertyType.String).id(4, 2881973669732603028L);
        entityBuilder.property("link", PropertyType.String).id(5, 6429646025836277208L);
        entityBuilder.property("image_url", PropertyType.String).id(6, 2183445522323064581L);
        entityBuilder.property("lyric_track", PropertyType.String).id(7, 4170583291777865674L);
        entityBuilder.property("views", PropertyType.String).id(8, 2562359080154718817L);
        entityBuilder.property("likes", PropertyType.String).id(9, 8895357346997500328L);
        entityBuilder.property("artist_name", PropertyType.String).id(10, 6784517717655312198L);
        entityBuilder.property("artist_image", PropertyType.String).id(11, 1541914390940191324L);
        entityBuilder.property("artist_description", PropertyType.String).id(12, 7645801195065452941L);
        entityBuilder.property("artist_followers", PropertyType.Int).id(13, 7467645891243815830L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_id", PropertyType.Int).id(14, 160948969377421735L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_p_id", PropertyType.Int).id(15, 5191238678967983159L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("followed", PropertyType.Bool).id(16, 7109258853513742064L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("item_ids", PropertyType.String).id(17, 3553945409332125724L);
        entityBuilder.property("quality", PropertyType.String).id(18, 2056124404797204603L);
        // status and download_id are Int and carry NOT_NULL, so a stored object cannot leave them
        // null.
        entityBuilder.property("status", PropertyType.Int).id(19, 5586966687013297741L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("download_id", PropertyType.Int).id(20, 5519660212657274352L).flags(PropertyFlags.NOT_NULL);
        // percent is the only Double property in the model.
        entityBuilder.property("percent", PropertyType.Double).id(21, 3494423901900303650L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("url", PropertyType.String).id(22, 9022207019392167684L);

        entityBuilder.entityDone();

        // MusicTable
        entityBuilder = modelBuilder.entity("MusicTable");
        // Entity ID 3, matching MusicTable_.__ENTITY_ID; lastPropertyId 17 carries link's uid
        // because link holds ID 17.
        entityBuilder.id(3, 2874840634901291103L).lastPropertyId(17, 3251352065191371899L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 8857168033347185009L).flags(PropertyFlags.ID);
        // music_id (ID 2) is an Int separate from the store-assigned id (ID 1), and nothing here
        // makes it unique.
        entityBuilder.property("music_id", PropertyType.Int).id(2, 85807339111054612L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("title", PropertyType.String).id(3, 7030639570846912739L);
        entityBuilder.property("type", PropertyType.String).id(4, 1262891545589561477L);
        // Listed fourth but with ID 17, the value MusicTable_ gives link and the one
        // MusicTableCursor writes under __ID_link.
        entityBuilder.property("link", PropertyType.String).id(17, 3251352065191371899L);
        entityBuilder.property("image_url", PropertyType.String).id(5, 5725657049875458764L);
        entityBuilder.property("lyric_track", PropertyType.String).id(6, 1760848016459260065L);
        entityBuilder.property("views", PropertyType.String).id(7, 3589589723237598734L);
        entityBuilder.property("likes", PropertyType.String).id(8, 1932395970888581735L);
        entityBuilder.property("artist_name", PropertyType.String).id(9, 2171764669456101155L);
        entityBuilder.property("artist_image", PropertyType.String).id(10, 4427049984767229513L);
        entityBuilder.property("artist_description", PropertyType.String).id(11, 7398278645665639134L);
        entityBuilder.property("artist_followers", PropertyType.Int).id(12, 8512711324213053575L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_id", PropertyType.Int).id(13, 6880246840193877340L).flags(PropertyFlags.NOT_NULL);
        // artist_p_id has ID 15 and followed ID 14, reversed from listing order as in MusicTable_;
        // in QueueTable the same names take 15 and 16.
        entityBuilder.property("artist_p_id", PropertyType.Int).id(15, 7666200510661602109L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("followed", PropertyType.Bool).id(14, 6504061820315117543L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("item_ids", PropertyType.String).id(16, 5770089472890243213L);

        entityBuilder.entityDone();

        // QueueTable
        entityBuilder = modelBuilder.entity("QueueTable");
        // Properties 1 to 17 follow listing order here, so unlike in MusicTable, link has ID 5.
        entityBuilder.id(13, 1229990311574091745L).lastPropertyId(17, 1122429735046552429L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 1801564072401485390L).flags(PropertyFlags.ID);
        entityBuilder.property("music_id", PropertyType.Int).id(2, 854105885660124912L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("title", PropertyType.String).id(3, 1744699749539394972L);
        entityBuilder.property("type", PropertyType.String).id(4, 6349563166666193458L);
        entityBuilder.property("link", PropertyType.String).id(5, 5267457903821370470L);
        entityBuilder.property("image_url", PropertyType.String).id(6, 4901146695610027534L);
        entityBuilder.property("lyric_track", PropertyType.String).id(7, 571094309154015765L);
        entityBuilder.property("views", PropertyType.String).id(8, 532594305733869287L);
        entityBuilder.property("likes", PropertyType.String).id(9, 6054151795611700954L);
        entityBuilder.property("artist_name", PropertyType.String).id(10, 3707605341609875247L);
        entityBuilder.property("artist_image", PropertyType.String).id(11, 6552738858375858172L);
        entityBuilder.property("artist_description", PropertyType.String).id(12, 171254155293064993L);
        entityBuilder.property("artist_followers", PropertyType.Int).id(13, 6625692212505206513L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_id", PropertyType.Int).id(14, 783715939792939263L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("artist_p_id", PropertyType.Int).id(15, 2833870906222444198L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("followed", PropertyType.Bool).id(16, 4944626314706193371L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("item_ids", PropertyType.String).id(17, 1122429735046552429L);

        entityBuilder.entityDone();

        // modelBuilder.build() turns the declarations above into the model handed to the store
        // builder, so it must run after every entityDone call.
        BoxStoreBuilder boxStoreBuilder = new BoxStoreBuilder(modelBuilder.build());
        // Registers each entity's EntityInfo, which gives the store its cursor factory and ID
        // getter. The order matches the declarations above, and each declared entity is registered
        // once.
        boxStoreBuilder.entity(ArtistsTable_.__INSTANCE);
        boxStoreBuilder.entity(SuggestionsTable_.__INSTANCE);
        boxStoreBuilder.entity(PlayListTable_.__INSTANCE);
        boxStoreBuilder.entity(MyPlayListTable_.__INSTANCE);
        boxStoreBuilder.entity(DownloadLinksTable_.__INSTANCE);
        boxStoreBuilder.entity(LikedMusicsTable_.__INSTANCE);
        boxStoreBuilder.entity(HistoryTable_.__INSTANCE);
        boxStoreBuilder.entity(VitrinTable_.__INSTANCE);
        boxStoreBuilder.entity(PlayListCategoriesTable_.__INSTANCE);
        boxStoreBuilder.entity(LikedPlayListIdsTable_.__INSTANCE);
        boxStoreBuilder.entity(DownloadTable_.__INSTANCE);
        boxStoreBuilder.entity(MusicTable_.__INSTANCE);
        boxStoreBuilder.entity(QueueTable_.__INSTANCE);
        // The store opens only when the caller calls build() on this builder, after setting any
        // further options.
        return boxStoreBuilder;
    }
}
