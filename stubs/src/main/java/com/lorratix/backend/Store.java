// Stand-in for the app backend's database: the catalog (artists, categories, tracks, albums,
// music videos, editorial playlists, vitrin section definitions) loaded from catalog.json on the
// class path, plus users, tokens, likes, follows and user playlists kept in memory; and the JSON
// shapes the client parses (M, PL, AR, CAT, SEC of the API contract).
//
// Vitrin/vitrinpages vocabulary (server-defined, echoed by the client):
//   filter: "new" = newest first; containing "best" = most liked first;
//           "track" | "album" | "musicvideo" = only that kind; other = no ordering hint.
//   order:  "date" | "likes" | "views" | "title" | "rand" (overrides the filter's ordering).
//   category: comma-joined category ids; an item matches when it has any of them.
//   Without a kind filter or a category, music lists hold tracks only.
package com.lorratix.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Collectors;

final class Store {
    static final String SITE = "https://tunebox.example";        // share links (get_data_by_url)
    static final String MEDIA = "https://streaming.example/media"; // streams; images under /media/img/
    static final int JUICE_ID = 7_000_000;                         // mp3 search site ids = JUICE_ID + track id

    static final class Artist { int id, pId, followers; String title, about, bio; }
    static final class Music {
        int id, artist, album, no, duration, views, likes; String type, title, lyric, date;
        Set<Integer> cats = new HashSet<>();
    }
    static final class Playlist {
        int id, likes; Integer owner; String name, content, type, date; long created;
        Set<Integer> cats = new HashSet<>(); List<Integer> musics = new ArrayList<>();
    }
    static final class User { int id; String email, password, name; }

    final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    final Map<Integer, Artist> artists = new LinkedHashMap<>();       // by id (follow id)
    final Map<Integer, Music> musics = new LinkedHashMap<>();
    final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
    final List<JSONObject> sections = new ArrayList<>();

    final Map<String, User> users = new HashMap<>();                   // by lower-case e-mail
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Set<Integer>> musicLikes = new HashMap<>();      // music -> users
    final Map<Integer, Set<Integer>> playlistLikes = new HashMap<>();   // playlist -> users
    final Map<Integer, Set<Integer>> follows = new HashMap<>();         // artist -> users
    final Map<Integer, List<Integer>> likedOrder = new HashMap<>();     // user -> liked musics, latest last
    final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextPlaylist = 9001;

    Store() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("catalog.json")) {
            if (in == null) throw new IOException("catalog.json not on the class path");
            JSONObject c = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject o : objects(c.getJSONArray("categories"))) {
                int id = o.getInt("id");
                categories.put(id, new JSONObject().put("id", id).put("name", o.getString("name"))
                        .put("image", MEDIA + "/img/cat-" + id + ".png"));
            }
            for (JSONObject o : objects(c.getJSONArray("artists"))) {
                Artist a = new Artist();
                a.id = o.getInt("id"); a.pId = o.getInt("p_id"); a.title = o.getString("title");
                a.about = o.optString("about"); a.bio = o.optString("bio"); a.followers = o.optInt("followers");
                artists.put(a.id, a);
            }
            for (JSONObject o : objects(c.getJSONArray("musics"))) {
                Music m = new Music();
                m.id = o.getInt("id"); m.type = o.getString("type"); m.title = o.getString("title");
                m.artist = o.getInt("artist"); m.album = o.optInt("album"); m.no = o.optInt("no");
                m.duration = o.optInt("duration", 180); m.views = o.optInt("views"); m.likes = o.optInt("likes");
                m.lyric = o.optString("lyric"); m.date = o.optString("date");
                m.cats.addAll(ints(o.optJSONArray("cats")));
                musics.put(m.id, m);
            }
            for (JSONObject o : objects(c.getJSONArray("playlists"))) {
                Playlist p = new Playlist();
                p.id = o.getInt("id"); p.name = o.getString("name"); p.content = o.optString("content");
                p.type = o.optString("type", "1"); p.likes = o.optInt("likes"); p.date = o.optString("date");
                p.cats.addAll(ints(o.optJSONArray("cats"))); p.musics.addAll(ints(o.optJSONArray("musics")));
                playlists.put(p.id, p);
            }
            sections.addAll(objects(c.getJSONArray("vitrin")));
        } catch (JSONException e) {
            throw new IOException("bad catalog.json: " + e.getMessage(), e);
        }
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optInt(i));
        return l;
    }

    /** "3,7" -> {3, 7}; junk entries are skipped. */
    static Set<Integer> csv(String s) {
        Set<Integer> r = new HashSet<>();
        for (String p : (s == null ? "" : s).split(",")) {
            try { r.add(Integer.parseInt(p.trim())); } catch (NumberFormatException ignored) { }
        }
        return r;
    }

    static <T> List<T> page(List<T> l, int limit, int paged) {
        int n = Math.max(limit, 1);
        long from = (long) (Math.max(paged, 1) - 1) * n;
        return from >= l.size() ? List.of() : l.subList((int) from, (int) Math.min(l.size(), from + n));
    }

    // ---------------------------------------------------------------- users

    User user(String email) { return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT)); }

    User register(String email, String password) {
        User u = new User();
        u.id = nextUser++; u.email = email.trim(); u.password = password;
        u.name = u.email.substring(0, u.email.indexOf('@'));
        users.put(u.email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    String newToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String t = HexFormat.of().formatHex(b);
        tokens.put(t, u);
        return t;
    }

    int nextPlaylistId() { return nextPlaylist++; }

    void log(String name, Map<String, String> params) {
        logs.computeIfAbsent(name, k -> new ArrayList<>()).add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
    }

    // ---------------------------------------------------------------- derived values

    int likes(Music m) { return m.likes + musicLikes.getOrDefault(m.id, Set.of()).size(); }
    int followers(Artist a) { return a.followers + follows.getOrDefault(a.id, Set.of()).size(); }
    int likes(Playlist p) { return p.likes + playlistLikes.getOrDefault(p.id, Set.of()).size(); }

    List<Music> albumTracks(Music album) {
        return musics.values().stream().filter(t -> t.album == album.id)
                .sorted(Comparator.comparingInt(t -> t.no)).collect(Collectors.toList());
    }

    List<Music> byArtist(Artist a, String... types) {
        List<String> ts = Arrays.asList(types);
        return musics.values().stream().filter(m -> m.artist == a.id && ts.contains(m.type))
                .sorted(Comparator.comparing((Music m) -> m.date).reversed().thenComparingInt(m -> m.id))
                .collect(Collectors.toList());
    }

    Artist artistByPid(int pId) {
        return artists.values().stream().filter(a -> a.pId == pId).findFirst().orElse(null);
    }

    /** Music for vitrin sections and vitrinpages (see the vocabulary at the top). */
    List<Music> musicList(String filter, String order, Set<Integer> cats) {
        String f = filter == null ? "" : filter, o = order == null ? "" : order;
        boolean kind = f.equals("track") || f.equals("album") || f.equals("musicvideo");
        List<Music> l = musics.values().stream()
                .filter(m -> kind ? m.type.equals(f) : !cats.isEmpty() || m.type.equals("track"))
                .filter(m -> cats.isEmpty() || !Collections.disjoint(cats, m.cats))
                .collect(Collectors.toList());
        if (o.isEmpty()) o = f.equals("new") ? "date" : f.contains("best") ? "likes" : "date";
        sortMusic(l, o);
        return l;
    }

    void sortMusic(List<Music> l, String order) {
        Comparator<Music> c;
        switch (order) {
            case "likes": c = Comparator.comparingInt((Music m) -> -likes(m)); break;
            case "views": c = Comparator.comparingInt((Music m) -> -m.views); break;
            case "title": c = Comparator.comparing((Music m) -> m.title.toLowerCase(Locale.ROOT)); break;
            case "rand": Collections.shuffle(l, random); return;
            default: c = Comparator.comparing((Music m) -> m.date).reversed();
        }
        l.sort(c.thenComparingInt(m -> m.id));
    }

    /** Editorial playlists in any of cats (all when cats is empty). */
    List<Playlist> editorial(Set<Integer> cats, String filter, String order) {
        List<Playlist> l = playlists.values().stream().filter(p -> p.owner == null)
                .filter(p -> cats.isEmpty() || !Collections.disjoint(cats, p.cats)).collect(Collectors.toList());
        String o = order == null || order.isEmpty() ? (filter != null && filter.contains("best") ? "likes" : "date") : order;
        if (o.equals("likes")) l.sort(Comparator.comparingInt((Playlist p) -> -likes(p)).thenComparingInt(p -> p.id));
        else if (o.equals("rand")) Collections.shuffle(l, random);
        else l.sort(Comparator.comparing((Playlist p) -> p.date).reversed().thenComparingInt(p -> p.id));
        return l;
    }

    /** Catalog music whose title or artist contains q (case-insensitive); all kinds. */
    List<Music> searchMusic(String q) {
        String s = q.toLowerCase(Locale.ROOT);
        List<Music> l = musics.values().stream().filter(m -> m.title.toLowerCase(Locale.ROOT).contains(s)
                || artists.get(m.artist).title.toLowerCase(Locale.ROOT).contains(s)).collect(Collectors.toList());
        l.sort(Comparator.comparingInt((Music m) -> -m.views).thenComparingInt(m -> m.id));
        return l;
    }

    // ---------------------------------------------------------------- JSON shapes

    static String img(String kind, int id) { return MEDIA + "/img/" + kind + "-" + id + ".png"; }

    String image(Music m) { return img("music", m.album != 0 ? m.album : m.id); }

    /** M: the music object read by func.convertJsonToMusic. Albums embed their tracks in "items". */
    JSONObject music(Music m) {
        Artist a = artists.get(m.artist);
        JSONObject o = new JSONObject();
        try {
            o.put("id", m.id).put("music_id", m.id).put("type", m.type).put("title", m.title)
                    .put("link", SITE + "/music/" + m.id).put("image_url", image(m)).put("lyric_track", m.lyric)
                    .put("views", String.valueOf(m.views)).put("likes", String.valueOf(likes(m)))
                    .put("artist_name", a.title).put("artist_image", img("artist", a.id))
                    .put("artist_description", a.about).put("artist_followers", followers(a))
                    .put("artist_id", a.id).put("artist_p_id", a.pId).put("followed", false);
            if (m.type.equals("album")) {
                JSONArray items = new JSONArray();
                List<String> ids = new ArrayList<>();
                for (Music t : albumTracks(m)) { items.put(music(t)); ids.add(String.valueOf(t.id)); }
                o.put("item_ids", String.join(",", ids)).put("items", items);
            } else {
                JSONObject links = new JSONObject();
                for (String q : new String[]{"320", "128", "64"}) links.put(q, MEDIA + "/" + m.id + "/" + q + ".mp3");
                o.put("item_ids", "").put("links", links);
            }
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    JSONArray musicArray(Collection<Music> l) {
        JSONArray a = new JSONArray();
        for (Music m : l) a.put(music(m));
        return a;
    }

    /** PL: both musics_count (list replies) and music_count (mutation replies). */
    JSONObject playlist(Playlist p) {
        JSONArray images = new JSONArray();
        List<Integer> ids = p.musics.stream().filter(musics::containsKey).collect(Collectors.toList());
        for (int i = 0; !ids.isEmpty() && i < 3; i++) images.put(image(musics.get(ids.get(i % Math.min(3, ids.size())))));
        String n = String.valueOf(ids.size());
        try {
            return new JSONObject().put("id", p.id).put("name", p.name).put("content", p.content)
                    .put("type_raw", p.type).put("link", SITE + "/playlist/" + p.id)
                    .put("likes", String.valueOf(likes(p))).put("dislikes", "0").put("images", images)
                    .put("musics_count", n).put("music_count", n);
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    JSONArray playlistArray(Collection<Playlist> l) {
        JSONArray a = new JSONArray();
        for (Playlist p : l) a.put(playlist(p));
        return a;
    }

    /** AR: the artist object. */
    JSONObject artist(Artist a, boolean followed) {
        try {
            return new JSONObject().put("id", a.id).put("p_id", a.pId).put("title", a.title)
                    .put("music_count", String.valueOf(byArtist(a, "track").size()))
                    .put("video_count", String.valueOf(byArtist(a, "musicvideo").size()))
                    .put("album_count", String.valueOf(byArtist(a, "album").size()))
                    .put("image", img("artist", a.id)).put("cover_artist_small", a.about)
                    .put("followers", String.valueOf(followers(a))).put("biography", a.bio)
                    .put("followed", followed).put("link", SITE + "/artist/" + a.pId);
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** The vitrin: each catalog section with its items computed now; empty sections are left out. */
    JSONArray vitrin() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : sections) {
            String type = s.optString("type"), filter = s.optString("filter"), order = s.optString("order");
            int limit = s.optInt("limit", 10);
            Set<Integer> cats = new HashSet<>(ints(s.optJSONArray("cat_id")));
            JSONArray items = new JSONArray();
            if (type.equals("music") || type.equals("musiclist")) {
                items = musicArray(page(musicList(filter, order, cats), limit, 1));
            } else if (type.equals("playlists")) {
                items = playlistArray(page(editorial(cats, filter, order), limit, 1));
            } else if (type.equals("playlistcat")) {
                for (JSONObject c : categories.values())
                    if (playlists.values().stream().anyMatch(p -> p.owner == null && p.cats.contains(c.optInt("id")))) items.put(c);
            }
            if (items.length() == 0) continue;
            out.put(new JSONObject().put("title", s.optString("title")).put("type", type).put("filter", filter)
                    .put("order", order).put("limit", String.valueOf(limit))
                    .put("cat_id", new JSONArray(ints(s.optJSONArray("cat_id")))).put("items", items));
        }
        return out;
    }
}
