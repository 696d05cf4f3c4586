// Stand-in for the app's whole backend (api.example, app-backend.example, media-host.example,
// music-service.example, streaming.example, tunebox.example) and the mp3 search site
// (my-free-mp3s.com, unrefs.me): one JDK HttpServer on 127.0.0.1, routed by path whatever the
// Host, answering the 31 endpoints of shared/spec/api-contract.md from Store (catalog + memory)
// and serving generated media via Media.
//
//   java ... com.lorratix.backend.BackendServer <port> [--min-version N] [--latest-version N]
package com.lorratix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {
    private static final Pattern API = Pattern.compile("/wp-json/(app_api|media_api|vav_api|jwt-auth)/v1/([a-z_]+)/?");
    private static final Pattern STREAM = Pattern.compile("/media/(\\d{1,9})/(\\w+)\\.mp3");
    private static final Pattern LINK = Pattern.compile("/(music|playlist|artist)/(-?\\d+)");
    private static final Set<String> AUTHED = Set.of("edit_username", "like_post", "get_liked_posts",
            "follow_artist", "followed_artists", "get_user_playlists", "get_user_liked_playlists", "add_playlist",
            "add_music_to_playlist", "delete_music_from_playlist", "edit_playlist", "delete_playlist", "like_playlist");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final int minVersion, latestVersion;

    private BackendServer(HttpServer server, ExecutorService pool, Store store, int minVersion, int latestVersion) {
        this.server = server; this.pool = pool; this.store = store;
        this.minVersion = minVersion; this.latestVersion = latestVersion;
    }

    /** Starts on 127.0.0.1:port (0 = a free port), update.json versions 22 and 22. */
    public static BackendServer start(int port) throws IOException {
        return start(port, 22, 22);
    }

    public static BackendServer start(int port, int minVersion, int latestVersion) throws IOException {
        Store store = new Store();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer b = new BackendServer(http, pool, store, minVersion, latestVersion);
        http.createContext("/", b::handle);
        http.setExecutor(pool);
        http.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Params recorded by install.php, report.php and feedback.php ("install", "report", "feedback"). */
    public List<Map<String, String>> recorded(String name) {
        synchronized (store) {
            return new ArrayList<>(store.logs.getOrDefault(name, List.of()));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080, min = 22, latest = 22;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--min-version")) min = Integer.parseInt(args[++i]);
            else if (args[i].equals("--latest-version")) latest = Integer.parseInt(args[++i]);
            else port = Integer.parseInt(args[i]);
        }
        BackendServer b = start(port, min, latest);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + b.port() + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ plumbing

    /** A request: query and form params (form wins) plus the raw parts. */
    private static final class Req {
        final HttpExchange ex; final Map<String, String> query, form, all = new LinkedHashMap<>();
        Req(HttpExchange ex, Map<String, String> query, Map<String, String> form) {
            this.ex = ex; this.query = query; this.form = form; all.putAll(query); all.putAll(form);
        }
        String s(String k) { return all.getOrDefault(k, "").trim(); }
        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }
    }

    private static final class Reply {
        final int status; final String body;
        Reply(int status, String body) { this.status = status; this.body = body; }
    }

    private static Reply ok(Object json) { return new Reply(200, json.toString()); }

    private static Reply err(int status, String code, String message) {
        try {
            return new Reply(status, new JSONObject().put("code", code).put("message", message)
                    .put("data", new JSONObject().put("status", status)).toString());
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(dec(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : dec(part.substring(eq + 1)));
        }
        return m;
    }

    /** Lenient: many client params are not URL-encoded at all. */
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** JSON with every non-ASCII char escaped as \\uXXXX (it only occurs inside strings); "\\/" unescaped. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.replace("\\/", "/").toCharArray()) {
            if (c < 0x7F) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String dpath = dec(path);
            Matcher m;
            if (path.startsWith("/media/img/")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                Media.sendBytes(ex, Media.png(path.substring(11)));
                return;
            }
            if ((m = STREAM.matcher(path)).matches()) {
                Store.Music mu;
                synchronized (store) { mu = store.musics.get(Integer.parseInt(m.group(1))); }
                if (mu != null && !mu.type.equals("album")) {
                    ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    Media.sendMp3(ex, mu.duration, Media.bitrate(m.group(2)));
                    return;
                }
            } else if (dpath.contains(":") && !path.startsWith("/wp-json/") && !path.startsWith("/app_files/")) {
                // unrefs.me/<enc owner>:<enc id>, the mp3 search site's stream links (quality "64")
                int seconds = 120;
                try {
                    int id = (int) Long.parseLong(dpath.substring(dpath.lastIndexOf(':') + 1).trim());
                    synchronized (store) {
                        Store.Music mu = store.musics.get(id - Store.JUICE_ID);
                        if (mu == null) mu = store.musics.get(id);
                        if (mu != null) seconds = mu.duration;
                    }
                } catch (NumberFormatException ignored) { /* another encoding: default length */ }
                ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                Media.sendMp3(ex, seconds, 64);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req req = new Req(ex, decode(ex.getRequestURI().getRawQuery()), decode(new String(body, StandardCharsets.UTF_8)));
            Reply r;
            synchronized (store) { r = route(path, req); }
            send(ex, r);
        } catch (IOException e) {
            // the client went away (players drop connections mid-stream)
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, err(500, "internal_error", String.valueOf(e))); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] b = ascii(r.body).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(r.status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private Store.User auth(Req q) {
        String h = q.ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return store.tokens.get(h.substring(7).trim());
    }

    // ------------------------------------------------------------------ endpoints

    private Reply route(String path, Req q) throws JSONException {
        switch (path) {
            case "/app_files/suggestions.json": return suggestions();
            case "/app_files/update.json":
                return ok(obj("min_version", minVersion, "latest_version", latestVersion,
                        "force_update_message", "This version is no longer supported. Please update the app.",
                        "optional_update_message", "A new version is available.", "site_url", Store.SITE + "/"));
            case "/app_files/bot/install.php":
            case "/app_files/bot/report.php":
                store.log(path.contains("install") ? "install" : "report", q.all);
                return ok(obj("ok", true));
            case "/app_files/bot/feedback.php":
                if (q.s("text").isEmpty()) return ok(obj("ok", false, "message", "text is required"));
                store.log("feedback", q.form);
                return ok(obj("ok", true));
            case "/api/search.php": return juice(q);
            default:
        }
        Matcher m = API.matcher(path);
        if (!m.matches()) return err(404, "rest_no_route", "No route was found matching the URL and request method");
        Store.User u = auth(q);
        String name = m.group(2);
        switch (name) {
            case "token": return login(q);
            case "register": return register(q);
            case "user_exist":
                return store.user(q.s("email")) != null ? ok(obj("code", "user_exist"))
                        : err(404, "user_not_exist", "No user with this e-mail");
            case "reset_password":
                if (store.user(q.s("email")) == null) return err(404, "invalid_email", "No user with this e-mail");
                store.log("reset", Map.of("email", q.s("email")));
                return ok(obj("code", "reset_email_send", "message", "A reset link was sent"));
            case "search": return search(q);
            case "vitrin": return ok(store.vitrin());
            case "vitrinpages": return vitrinPages(q);
            case "vitrinplaylistmusics": {
                Store.Playlist p = store.playlists.get(q.i("playid", 0));
                if (p == null) return err(404, "playlist_not_found", "No such playlist");
                List<Store.Music> l = p.musics.stream().map(store.musics::get).filter(Objects::nonNull).collect(Collectors.toList());
                return ok(obj("items", store.musicArray(Store.page(l, q.i("limit", 50), 1))));
            }
            case "music_related": return related(q);
            case "artist_data": return artistData(q);
            case "get_data_by_url": return dataByUrl(q);
            default:
        }
        // everything below needs a Bearer token: 403 when missing or unknown, 401 for get_user_playlists
        if (!AUTHED.contains(name)) return err(404, "rest_no_route", "No route was found matching the URL and request method");
        if (u == null)
            return name.equals("get_user_playlists") ? err(401, "invalid_token", "Invalid token")
                    : err(403, "jwt_auth_invalid_token", "Invalid token");
        switch (name) {
            case "edit_username":
                if (q.s("displayname").isEmpty()) return err(400, "empty_displayname", "The name is empty");
                u.name = q.s("displayname");
                return ok(obj("code", "user_edited"));
            case "like_post": {
                Store.Music mu = store.musics.get(q.i("id", 0));
                if (mu == null) return err(404, "music_not_found", "No such music");
                Set<Integer> likers = store.musicLikes.computeIfAbsent(mu.id, k -> new HashSet<>());
                List<Integer> order = store.likedOrder.computeIfAbsent(u.id, k -> new ArrayList<>());
                boolean liked = likers.add(u.id);
                if (liked) order.add(mu.id);
                else { likers.remove(u.id); order.remove(Integer.valueOf(mu.id)); }
                return ok(obj("data", store.likes(mu), "liked", liked));
            }
            case "get_liked_posts": {
                List<Store.Music> l = new ArrayList<>();
                for (int id : store.likedOrder.getOrDefault(u.id, List.of())) l.add(0, store.musics.get(id));
                return ok(store.musicArray(l));
            }
            case "follow_artist": {
                Store.Artist a = store.artists.get(q.i("artistid", 0));
                String action = q.s("followaction");
                if (a == null || !(action.equals("follow") || action.equals("unfollow")))
                    return ok(obj("res", "error", "message", a == null ? "No such artist" : "Unknown action"));
                Set<Integer> f = store.follows.computeIfAbsent(a.id, k -> new LinkedHashSet<>());
                if (action.equals("follow")) f.add(u.id); else f.remove(u.id);
                return ok(obj("res", "success", "followers", store.followers(a)));
            }
            case "followed_artists": {
                JSONArray a = new JSONArray();
                for (Store.Artist ar : store.artists.values())
                    if (store.follows.getOrDefault(ar.id, Set.of()).contains(u.id)) a.put(store.artist(ar, true));
                return ok(a);
            }
            case "get_user_playlists": {
                List<Store.Playlist> l = store.playlists.values().stream().filter(p -> Objects.equals(p.owner, u.id))
                        .sorted(Comparator.comparingInt((Store.Playlist p) -> -p.id)).collect(Collectors.toList());
                return ok(obj("items", store.playlistArray(Store.page(l, q.i("limit", 20), q.i("paged", 1)))));
            }
            case "get_user_liked_playlists": {
                Set<Integer> cats = Store.csv(q.s("category"));
                List<Store.Playlist> l = store.playlists.values().stream()
                        .filter(p -> store.playlistLikes.getOrDefault(p.id, Set.of()).contains(u.id))
                        .filter(p -> cats.isEmpty() || !Collections.disjoint(cats, p.cats)).collect(Collectors.toList());
                return ok(obj("items", store.playlistArray(Store.page(l, q.i("limit", 50), q.i("paged", 1)))));
            }
            case "add_playlist": return addPlaylist(q, u);
            case "like_playlist": {
                Store.Playlist p = store.playlists.get(q.i("playlist_id", 0));
                if (p == null) return err(404, "playlist_not_found", "No such playlist");
                Set<Integer> likers = store.playlistLikes.computeIfAbsent(p.id, k -> new HashSet<>());
                if (q.s("type").equals("like")) likers.add(u.id);
                else if (q.s("type").equals("dislike")) likers.remove(u.id);
                else return err(400, "invalid_type", "type must be like or dislike");
                return ok(obj("code", "playlist_liked", "data", store.playlist(p)));
            }
            default:
        }
        // the user's own playlist: 404 when missing or someone else's
        Store.Playlist p = store.playlists.get(q.i("playlist_id", 0));
        if (p == null || !Objects.equals(p.owner, u.id)) return err(404, "playlist_not_found", "No such playlist of yours");
        switch (name) {
            case "add_music_to_playlist": {
                Store.Music mu = store.musics.get(q.i("post_id", 0));
                if (mu == null || mu.type.equals("album")) return err(404, "music_not_found", "No such music");
                if (!p.musics.contains(mu.id)) p.musics.add(mu.id);
                return ok(obj("code", "music_added_to_playlist", "data", store.playlist(p)));
            }
            case "delete_music_from_playlist": {
                // the client's success code is copied from add; data carries no "id" on purpose (contract §5.1)
                p.musics.remove(Integer.valueOf(q.i("post_id", 0)));
                String n = store.playlist(p).getString("music_count");
                return ok(obj("code", "music_added_to_playlist", "data",
                        obj("playlist_id", p.id, "music_count", n, "musics_count", n)));
            }
            case "edit_playlist":
                if (!q.s("name").isEmpty()) p.name = q.s("name");
                if (!q.s("type").isEmpty()) p.type = q.s("type");
                if (q.all.containsKey("description")) p.content = q.s("description").equals("-") ? "" : q.s("description");
                return ok(obj("code", "playlist_edited", "data", store.playlist(p)));
            case "delete_playlist":
                store.playlists.remove(p.id);
                store.playlistLikes.remove(p.id);
                return ok(obj("code", "playlist_deleted"));
            default:
                return err(404, "rest_no_route", "No route was found matching the URL and request method");
        }
    }

    private Reply login(Req q) throws JSONException {
        Store.User u = store.user(q.s("username"));
        if (u == null || !u.password.equals(q.s("password")))
            return err(403, "[jwt_auth] incorrect_password", "Wrong e-mail or password");
        return ok(obj("token", store.newToken(u), "user_email", u.email, "user_nicename", u.name,
                "user_display_name", u.name));
    }

    private Reply register(Req q) throws JSONException {
        String email = q.s("email");
        if (!EMAIL.matcher(email).matches()) return err(400, "invalid_email", "The e-mail address is not valid");
        if (store.user(email) != null)
            return ok(obj("code", "existing_user_email", "message", "This e-mail is already registered"));
        if (q.s("password").isEmpty()) return ok(obj("code", "empty_password", "message", "The password is empty"));
        store.register(email, q.s("password"));
        return ok(obj("code", "user_created"));
    }

    private Reply search(Req q) throws JSONException {
        String text = q.s("search").toLowerCase(Locale.ROOT), type = q.s("type");
        int limit = q.i("limit", 10), paged = q.i("paged", 1);
        List<Store.Music> music = List.of();
        List<Store.Artist> artists = List.of();
        List<Store.Playlist> lists = List.of();
        if (type.isEmpty() || type.equals("music")) music = Store.page(store.searchMusic(text), limit, paged);
        if (type.isEmpty() || type.equals("artist"))
            artists = Store.page(store.artists.values().stream().filter(a -> a.title.toLowerCase(Locale.ROOT).contains(text))
                    .collect(Collectors.toList()), limit, paged);
        if (type.isEmpty() || type.equals("playlist"))
            lists = Store.page(store.editorial(Set.of(), "best", "").stream()
                    .filter(p -> p.name.toLowerCase(Locale.ROOT).contains(text)).collect(Collectors.toList()), limit, paged);
        JSONArray ar = new JSONArray();
        for (Store.Artist a : artists) ar.put(store.artist(a, false));
        return ok(obj("playlist", store.playlistArray(lists), "music", store.musicArray(music), "artist", ar));
    }

    private Reply vitrinPages(Req q) throws JSONException {
        Set<Integer> cats = Store.csv(q.s("category"));
        int paged = q.i("paged", 1);
        if (q.s("type").equals("playlists"))
            return ok(obj("items", store.playlistArray(Store.page(store.editorial(cats, q.s("filter"), q.s("order")),
                    q.i("limit", 50), paged))));
        List<Store.Music> l = Store.page(store.musicList(q.s("filter"), q.s("order"), cats), q.i("limit", 32), paged);
        return l.isEmpty() ? ok(obj("code", "vitrin_is_empty")) : ok(obj("items", store.musicArray(l)));
    }

    private Reply related(Req q) throws JSONException {
        Store.Music seed = store.musics.get(q.i("postid", 0));
        List<Store.Music> l = store.musics.values().stream().filter(m -> m.type.equals("track") && m != seed)
                .collect(Collectors.toList());
        if (q.s("type").equals("shuffle")) {
            Collections.shuffle(l);
        } else {
            if (seed == null) return ok(obj("code", "related_is_empty"));
            l.removeIf(m -> m.artist != seed.artist && Collections.disjoint(m.cats, seed.cats));
            l.sort(Comparator.comparingInt((Store.Music m) -> m.artist == seed.artist ? 0 : 1)
                    .thenComparingInt(m -> -store.likes(m)).thenComparingInt(m -> m.id));
        }
        l = new ArrayList<>(Store.page(l, q.i("limit", 20), 1));
        if (l.isEmpty()) return ok(obj("code", "related_is_empty"));
        if (seed != null && seed.type.equals("track")) l.add(0, seed);   // lets next/prev find the active track
        return ok(obj("items", store.musicArray(l)));
    }

    private Reply artistData(Req q) throws JSONException {
        Store.Artist a = store.artistByPid(q.i("postid", 0));
        if (a == null) return err(404, "artist_not_found", "No such artist");
        String type = q.s("type");
        List<Store.Music> tracks = store.byArtist(a, "track", "musicvideo"), albums = store.byArtist(a, "album");
        if (type.isEmpty())
            return ok(obj("musics", store.musicArray(Store.page(tracks, 12, 1)), "albums", store.musicArray(Store.page(albums, 12, 1))));
        int limit = q.i("limit", 32), paged = q.i("paged", 1);
        if (type.startsWith("music")) return ok(obj("musics", store.musicArray(Store.page(tracks, limit, paged))));
        if (type.startsWith("album")) return ok(obj("albums", store.musicArray(Store.page(albums, limit, paged))));
        return ok(obj("musics", new JSONArray(), "albums", new JSONArray()));
    }

    private Reply dataByUrl(Req q) throws JSONException {
        Matcher m = LINK.matcher(q.s("url"));
        if (m.find()) {
            int id = Integer.parseInt(m.group(2));
            JSONObject o = null;
            if (m.group(1).equals("music") && store.musics.containsKey(id)) o = store.music(store.musics.get(id));
            else if (m.group(1).equals("playlist") && store.playlists.containsKey(id)) o = store.playlist(store.playlists.get(id));
            else if (m.group(1).equals("artist") && store.artistByPid(id) != null) o = store.artist(store.artistByPid(id), false);
            if (o != null) return ok(o.put("data_type", m.group(1)));
        }
        return err(404, "not_found", "Nothing found for this link");
    }

    private Reply addPlaylist(Req q, Store.User u) throws JSONException {
        String name = q.s("name");
        if (name.isEmpty()) return err(400, "empty_name", "The playlist name is empty");
        long now = System.currentTimeMillis();
        Store.Playlist p = store.playlists.values().stream()   // a retried request gives back the same playlist
                .filter(x -> Objects.equals(x.owner, u.id) && x.name.equals(name) && now - x.created < 60_000)
                .findFirst().orElse(null);
        if (p == null) {
            p = new Store.Playlist();
            p.id = store.nextPlaylistId(); p.owner = u.id; p.name = name; p.content = "";
            p.type = q.s("type").isEmpty() ? "2" : q.s("type"); p.created = now;
            p.date = java.time.LocalDate.now().toString();
            store.playlists.put(p.id, p);
        }
        return ok(obj("code", "playlist_created", "data", store.playlist(p)));
    }

    private Reply suggestions() {
        LinkedHashSet<String> s = new LinkedHashSet<>();
        store.musicList("best", "views", Set.of()).stream().limit(5).forEach(m -> s.add(m.title));
        store.artists.values().forEach(a -> s.add(a.title));
        return ok(new JSONArray(s));
    }

    /** my-free-mp3s.com/api/search.php: JSONP "callback(" + {"response":[...]} + ");" over the catalog's tracks. */
    private Reply juice(Req q) throws JSONException {
        JSONArray r = new JSONArray();
        List<Store.Music> l = store.searchMusic(q.s("q").toLowerCase(Locale.ROOT)).stream()
                .filter(m -> m.type.equals("track")).collect(Collectors.toList());
        for (Store.Music m : Store.page(l, 10, q.i("paged", 1)))
            r.put(obj("id", Store.JUICE_ID + m.id, "owner_id", -2000 - m.artist,
                    "artist", store.artists.get(m.artist).title, "title", m.title));
        return new Reply(200, q.query.getOrDefault("callback", "") + "(" + obj("response", r) + ");");
    }
}
