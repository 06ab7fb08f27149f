// Stand-in for the QuadMaps REST server: a small working replacement written for this project. It answers the
// paths of the app's *RestService interfaces and its image and track file URLs, with data kept in memory.
package quadmaps.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class QuadMapsServer {

    public static final String TOKEN_HEADER = "X-AUTHORIZATION-TOKEN";

    public static void main(String[] args) throws IOException {
        System.out.println("QuadMaps server replacement on " + new QuadMapsServer().start(8765).getUrl());
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String value) {
            super(value);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Account {
        String id, login, name, surname, avatarId, country, status = "OK", city, quadBikeName, subscriptionType,
                expirationDate, email, preferredLanguage;
        Long lastOnline;
        boolean invisible, deleted, systemLanguage, advertisementDisabled;
        transient String password, socialKey;
        transient Double gpsLat, gpsLng;
        transient Set<String> blockedIds = new HashSet<>();
    }

    static class PlaceRec {
        String id, creatorId, description, pictureId, locationText;
        boolean personal;
        double lat, lng;
        long created;
        Map<String, Long> visits = new LinkedHashMap<>(), favorites = new LinkedHashMap<>();
    }

    static class TrackRec {
        String id, ownerId, name, description, type, complexity, imageId, fileId, fileType;
        boolean isPublic;
        long created;
        int views;
        double lat, lng, km;
        Map<String, Integer> ratings = new LinkedHashMap<>();
        Map<String, String> access = new LinkedHashMap<>();
    }

    static class Msg {
        String id, senderId, receiverId, text, locationName, type, trackId, trackRef;
        Double lat, lng;
        long created;
        boolean read;
        Set<String> hiddenFor = new HashSet<>();
    }

    class Req {
        Matcher path;
        Map<String, String> query = new HashMap<>();
        String token;
        Account me;
        JsonObject json = new JsonObject();
        Map<String, byte[]> parts = new HashMap<>();

        String p(int i) {
            return path.group(i);
        }

        String s(String k) {
            byte[] v = parts.get(k);
            return v != null ? new String(v, UTF_8) : str(json, k);
        }
    }

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final List<Object[]> mRoutes = new ArrayList<>();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mSocialTokens = new HashMap<>();
    private final Map<String, PlaceRec> mPlaces = new LinkedHashMap<>();
    private final Map<String, TrackRec> mTracks = new LinkedHashMap<>();
    private final List<Msg> mMessages = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<JsonObject> mNews = new ArrayList<>();
    private final Map<String, Set<String>> mNewsLikes = new HashMap<>();
    private final Random mRandom = new Random();
    private HttpServer mHttp;
    private long mLastTime;
    private int mNextId;

    public QuadMapsServer() {
        InputStream in = QuadMapsServer.class.getResourceAsStream("news.json");
        if (in == null) {
            throw new IllegalStateException("quadmaps/server/news.json is not on the classpath");
        }
        for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonArray()) {
            mNews.add(e.getAsJsonObject());
        }
        authRoutes();
        userRoutes();
        placeRoutes();
        trackRoutes();
        chatRoutes();
        otherRoutes();
    }

    // ---------------------------------------------------------------------------------------------- lifecycle

    public QuadMapsServer start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "quadmaps-server");
            t.setDaemon(true);
            return t;
        }));
        mHttp.createContext("/", this::handle);
        mHttp.start();
        return this;
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------------------------------------- for tests

    public synchronized String lastSmsCode(String phone) {
        return mCodes.get(digits(phone));
    }

    public synchronized String addCustomer(String login, String password, String name, String surname) {
        return newAccount(login, password, name, surname).id;
    }

    public synchronized void setOnline(String login, double lat, double lng) {
        Account a = byLogin(login);
        a.gpsLat = lat;
        a.gpsLng = lng;
        a.lastOnline = System.currentTimeMillis();
    }

    public synchronized void revokeTokens(String login) {
        mTokens.values().removeIf(byLogin(login).id::equals);
    }

    public synchronized String addPlace(String login, String description, double lat, double lng, boolean personal) {
        return newPlace(byLogin(login), description, lat, lng, personal, null, null).id;
    }

    public synchronized String addTrack(String login, String name, byte[] file, boolean isPublic) {
        TrackRec t = newTrack(byLogin(login), name, file, null);
        t.isPublic = isPublic;
        return t.id;
    }

    public synchronized String sendMessage(String fromLogin, String toLogin, String text) {
        return newMessage(byLogin(fromLogin), byLogin(toLogin), text).id;
    }

    public synchronized JsonObject customer(String login) {
        Account a = byLogin(login);
        if (a == null) {
            return null;
        }
        JsonObject o = user(a, a);
        o.addProperty("gpsLat", a.gpsLat);
        o.addProperty("gpsLng", a.gpsLng);
        return o;
    }

    public synchronized List<JsonObject> places() {
        List<JsonObject> list = new ArrayList<>();
        mPlaces.values().forEach(p -> list.add(place(p, mAccounts.get(p.creatorId))));
        return list;
    }

    public synchronized List<JsonObject> tracks() {
        List<JsonObject> list = new ArrayList<>();
        for (TrackRec t : mTracks.values()) {
            JsonObject o = track(t, mAccounts.get(t.ownerId));
            o.add("access", mGson.toJsonTree(t.access));
            list.add(o);
        }
        return list;
    }

    public synchronized List<JsonObject> messages() {
        List<JsonObject> list = new ArrayList<>();
        mMessages.forEach(m -> list.add(message(m, mAccounts.get(m.receiverId))));
        return list;
    }

    // ---------------------------------------------------------------------------------------------- routes

    private void route(String method, String regex, boolean open, Handler handler) {
        mRoutes.add(new Object[]{method, Pattern.compile(regex), open, handler});
    }

    private void authRoutes() {
        route("POST", "/customer/login", true, r -> {
            Account a = byLogin(r.s("login"));
            if (a == null) {
                throw err("error.login");
            }
            if (!a.password.equals(r.s("password"))) {
                throw err("error.invalid.credentials");
            }
            return me(a, newToken(a));
        });
        route("POST", "/customer/social/login", true, r -> {
            String key = r.s("networkType") + ":" + r.s("userId");
            for (Account a : mAccounts.values()) {
                if (key.equals(a.socialKey)) {
                    return me(a, newToken(a));
                }
            }
            mSocialTokens.put(r.s("accessToken"), key);
            throw err("error.notRegistered");
        });
        route("POST", "/customer/code/register", true, r -> {
            if (byLogin(r.s("login")) != null) {
                throw err("error.login.exist");
            }
            sendSms(r.s("login"));
            return new JsonObject();
        });
        route("POST", "/customer", true, r -> {
            if (byLogin(r.s("login")) != null) {
                throw err("error.login.exist");
            }
            checkCode(r.s("login"), r.s("code"));
            Account a = newAccount(r.s("login"), r.s("password"), r.s("name"), r.s("surname"));
            updateProfile(a, r);
            return me(a, newToken(a));
        });
        route("POST", "/customer/social/add", true, r -> {
            String key = mSocialTokens.remove(r.s("accessToken"));
            if (key == null) {
                throw err("error.invalid.credentials");
            }
            if (byLogin(r.s("login")) != null) {
                throw err("error.login.exist");
            }
            Account a = newAccount(r.s("login"), r.s("password"), r.s("name"), r.s("surname"));
            a.socialKey = key;
            return me(a, newToken(a));
        });
        route("POST", "/customer/code/remindpassword", true, r -> {
            if (byLogin(r.s("login")) == null) {
                throw err("error.not.exist.user");
            }
            sendSms(r.s("login"));
            return new JsonObject();
        });
        route("PUT", "/customer/newpassword", true, r -> {
            Account a = byLogin(r.s("login"));
            if (a == null) {
                throw err("error.not.exist.user");
            }
            checkCode(a.login, r.s("code"));
            a.password = r.s("password");
            return new JsonObject();
        });
        route("PUT", "/customer/changepassword", false, r -> {
            if (!r.me.password.equals(r.s("oldPassword"))) {
                throw err("invalid");
            }
            r.me.password = r.s("newPassword");
            return new JsonObject();
        });
        route("PUT", "/customer/changestatus", false, r -> {
            r.me.status = r.s("status");
            r.me.invisible = "true".equals(r.s("invisible"));
            return me(r.me, r.token);
        });
        route("PUT", "/customer", false, r -> {
            updateProfile(r.me, r);
            if (r.parts.containsKey("avatar")) {
                r.me.avatarId = store(r.parts.get("avatar"));
            }
            return me(r.me, r.token);
        });
    }

    private void userRoutes() {
        route("POST", "/customers/table", false, r -> {
            String query = str(obj(r.json, "searchForm"), "query");
            List<JsonObject> list = new ArrayList<>();
            for (Account a : ranking()) {
                if (like(query, a.name + " " + a.surname, a.surname + " " + a.name)) {
                    list.add(user(a, r.me));
                }
            }
            return table(list, r.json);
        });
        route("PUT", "/customer/online", false, r -> {
            r.me.gpsLat = Double.valueOf(r.s("gpsLat"));
            r.me.gpsLng = Double.valueOf(r.s("gpsLng"));
            r.me.lastOnline = System.currentTimeMillis();
            return new JsonObject();
        });
        route("GET", "/customer/([^/]+)", false, r -> user(found(mAccounts.get(r.p(1))), r.me));
        route("PUT", "/customer/subscription", false, r -> {
            r.me.subscriptionType = r.s("subscriptionType");
            r.me.expirationDate = r.s("expirationDate");
            JsonObject o = new JsonObject();
            o.addProperty("subscriptionUpdated", true);
            o.addProperty("subscriptionType", r.me.subscriptionType);
            o.addProperty("expirationDate", r.me.expirationDate);
            return o;
        });
        route("POST", "/place/([^/]+)/visitors/table", false, r -> {
            List<JsonObject> list = new ArrayList<>();
            List<String> ids = new ArrayList<>(found(mPlaces.get(r.p(1))).visits.keySet());
            for (int i = ids.size() - 1; i >= 0; i--) {
                list.add(user(mAccounts.get(ids.get(i)), r.me));
            }
            return table(list, r.json);
        });
        route("POST", "/customer/([^/]+)/(created|visited)/table", false, r -> userPlaces(r, r.p(2)));
        route("POST", "/customer/([^/]+)/favorites", false, r -> userPlaces(r, "favorites"));
    }

    private void placeRoutes() {
        route("POST", "/places/table", false, r -> {
            JsonObject form = obj(r.json, "searchForm");
            boolean personal = "true".equals(str(form, "showPersonal"));
            List<JsonObject> list = new ArrayList<>();
            for (PlaceRec p : newestFirst(mPlaces.values())) {
                boolean shown = !p.personal || (personal && p.creatorId.equals(r.me.id));
                if (shown && like(str(form, "query"), p.description, p.locationText)) {
                    list.add(place(p, r.me));
                }
            }
            return table(list, r.json);
        });
        route("GET", "/place/create/allowed", false,
                r -> nearPlace(Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lng"))) == null);
        route("GET", "/place/([^/]+)", false, r -> place(found(mPlaces.get(r.p(1))), r.me));
        route("POST", "/place", false, r -> {
            double lat = Double.parseDouble(r.s("gpsLat"));
            double lng = Double.parseDouble(r.s("gpsLng"));
            if (nearPlace(lat, lng) != null) {
                throw err("error.place.already.exists");
            }
            PlaceRec p = newPlace(r.me, r.s("description"), lat, lng, "true".equals(r.s("personal")),
                    r.s("locationText"), r.parts.get("files"));
            return place(p, r.me);
        });
        route("PUT", "/place/([^/]+)", false, r -> {
            PlaceRec p = found(mPlaces.get(r.p(1)));
            owner(p.creatorId, r.me);
            p.description = or(r.s("description"), p.description);
            p.personal = "true".equals(or(r.s("personal"), String.valueOf(p.personal)));
            if (r.parts.containsKey("files")) {
                p.pictureId = store(r.parts.get("files"));
            }
            return place(p, r.me);
        });
        route("DELETE", "/place/([^/]+)", false, r -> {
            owner(found(mPlaces.get(r.p(1))).creatorId, r.me);
            mPlaces.remove(r.p(1));
            return new JsonObject();
        });
        route("PUT", "/place/([^/]+)/visit", false, r -> {
            found(mPlaces.get(r.p(1))).visits.putIfAbsent(r.me.id, now());
            return new JsonObject();
        });
        route("PUT", "/place/([^/]+)/tofavorites", false, r -> {
            found(mPlaces.get(r.p(1))).favorites.putIfAbsent(r.me.id, now());
            return new JsonObject();
        });
        route("DELETE", "/place/([^/]+)/favorite", false, r -> {
            found(mPlaces.get(r.p(1))).favorites.remove(r.me.id);
            return new JsonObject();
        });
        route("GET", "/location/fromcoords", false, r -> String.format(Locale.US, "%.5f, %.5f",
                Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lng"))));
    }

    private void trackRoutes() {
        route("POST", "/tracks/table", false, r -> {
            JsonObject form = obj(r.json, "searchForm");
            String complexity = str(form, "trackComplexity");
            String type = str(form, "trackType");
            String rating = str(form, "trackRating");
            double minRating = rating == null || rating.isEmpty() ? 0 : Double.parseDouble(rating);
            List<JsonObject> list = new ArrayList<>();
            for (TrackRec t : newestFirst(mTracks.values())) {
                if (like(str(form, "query"), t.name) && same(complexity, t.complexity) && same(type, t.type)
                        && average(t) >= minRating) {
                    list.add(track(t, r.me));
                }
            }
            return table(list, r.json);
        });
        route("POST", "/tracks", false, r -> {
            TrackRec t = newTrack(r.me, r.s("trackName"), r.parts.get("file"), r.parts.get("avatar"));
            t.type = r.s("trackType");
            editTrack(t, r);
            JsonObject o = new JsonObject();
            o.addProperty("trackId", t.id);
            return o;
        });
        route("PUT", "/tracks/([^/]+)", false, r -> {
            TrackRec t = found(mTracks.get(r.p(1)));
            owner(t.ownerId, r.me);
            t.name = or(r.s("trackName"), t.name);
            if (r.parts.containsKey("avatar")) {
                t.imageId = store(r.parts.get("avatar"));
            }
            editTrack(t, r);
            return track(t, r.me);
        });
        route("DELETE", "/tracks/([^/]+)", false, r -> {
            owner(found(mTracks.get(r.p(1))).ownerId, r.me);
            mTracks.remove(r.p(1));
            return new JsonObject();
        });
        route("POST", "/tracks/([^/]+)/detail", false, r -> track(found(mTracks.get(r.p(1))), r.me));
        route("PUT", "/tracks/([^/]+)/views", false, r -> {
            TrackRec t = found(mTracks.get(r.p(1)));
            t.views++;
            return track(t, r.me);
        });
        route("POST", "/tracks/rating", false, r -> {
            TrackRec t = found(mTracks.get(r.s("trackId")));
            int rating = Integer.parseInt(r.s("rating"));
            if (rating < 1 || rating > 5) {
                throw err("error.invalid");
            }
            t.ratings.put(r.me.id, rating);
            return track(t, r.me);
        });
        route("GET", "/customer/([^/]+)/tracks", false, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (TrackRec t : newestFirst(mTracks.values())) {
                if (t.ownerId.equals(r.p(1))) {
                    list.add(track(t, r.me));
                }
            }
            return list;
        });
        route("POST", "/customer/tracks", false, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (TrackRec t : newestFirst(mTracks.values())) {
                if (t.ownerId.equals(r.s("userId"))) {
                    list.add(track(t, r.me));
                }
            }
            return table(list, r.json);
        });
        route("GET", "/tracks/([^/]+)/customers", false, r -> {
            TrackRec t = found(mTracks.get(r.p(1)));
            owner(t.ownerId, r.me);
            List<JsonObject> list = new ArrayList<>();
            t.access.forEach((id, status) -> {
                JsonObject o = user(mAccounts.get(id), r.me);
                o.addProperty("accessStatus", status);
                list.add(o);
            });
            return list;
        });
        route("POST", "/tracks/([^/]+)/request-access", false, r -> {
            TrackRec t = found(mTracks.get(r.p(1)));
            if (t.ownerId.equals(r.me.id) || t.isPublic || t.access.containsKey(r.me.id)) {
                return access(false, "No request needed: " + Objects.toString(t.access.get(r.me.id), "open"), t, r.me);
            }
            t.access.put(r.me.id, "PENDING");
            Msg m = newMessage(r.me, mAccounts.get(t.ownerId), "Access request for the track " + t.name);
            m.type = "track.request.access";
            m.trackId = t.id;
            m.trackRef = t.id;
            return access(true, "Request sent", t, r.me);
        });
        route("PUT", "/tracks/([^/]+)/access", false, r -> {
            TrackRec t = found(mTracks.get(r.p(1)));
            owner(t.ownerId, r.me);
            Account user = mAccounts.get(r.s("userId"));
            if (user == null || !t.access.containsKey(user.id)) {
                return access(false, "No such request", t, r.me);
            }
            t.access.put(user.id, r.s("status"));
            if ("ACCEPTED".equals(r.s("status"))) {
                Msg m = newMessage(r.me, user, "Access approved for the track " + t.name);
                m.type = "track.access.approval";
                m.trackRef = t.id;
            }
            return access(true, r.s("status"), t, r.me);
        });
    }

    private void chatRoutes() {
        route("GET", "/messages/chatlist", false, r -> {
            Map<String, List<Msg>> chats = new LinkedHashMap<>();
            for (Msg m : visible(r.me)) {
                chats.computeIfAbsent(partner(m, r.me), k -> new ArrayList<>()).add(m);
            }
            List<JsonObject> list = new ArrayList<>();
            chats.forEach((partnerId, msgs) -> {
                Msg last = msgs.get(msgs.size() - 1);
                JsonObject o = new JsonObject();
                o.addProperty("creationDate", last.created);
                o.addProperty("lastMessageText", last.text);
                o.addProperty("unreadCount", msgs.stream().filter(m -> !m.read && m.receiverId.equals(r.me.id)).count());
                o.add("chatPartner", user(mAccounts.get(partnerId), r.me));
                o.addProperty("status", r.me.blockedIds.contains(partnerId) ? 1 : 0);
                list.add(o);
            });
            list.sort(Comparator.comparingLong((JsonObject o) -> -o.get("creationDate").getAsLong()));
            return page(list, num(r.query.get("page"), 0), num(r.query.get("pageSize"), 20));
        });
        route("POST", "/chat", false, r -> {
            long time = Long.parseLong(r.s("timeStamp"));
            boolean after = "AFTER".equals(r.s("searchDirection"));
            List<Msg> chat = new ArrayList<>();
            for (Msg m : visible(r.me)) {
                if (partner(m, r.me).equals(r.s("chatPartnerId")) && (after ? m.created > time : m.created < time)) {
                    chat.add(m);
                }
            }
            int count = Math.min(chat.size(), num(r.s("count"), 20));
            List<JsonObject> list = new ArrayList<>();
            for (Msg m : after ? chat.subList(0, count) : chat.subList(chat.size() - count, chat.size())) {
                list.add(message(m, r.me));
            }
            return list;
        });
        route("PUT", "/messages", false, r -> {
            Set<String> ids = new HashSet<>();
            Objects.requireNonNullElse(r.json.getAsJsonArray("messagesIds"), new JsonArray()).forEach(e -> ids.add(e.getAsString()));
            for (Msg m : mMessages) {
                if (ids.contains(m.id) && m.receiverId.equals(r.me.id)) {
                    m.read = true;
                }
            }
            return new JsonObject();
        });
        route("POST", "/message", false, r -> {
            Account to = found(mAccounts.get(r.s("receiverId")));
            if (to.blockedIds.contains(r.me.id) || r.me.blockedIds.contains(to.id)) {
                throw err("error.blocked");
            }
            Msg m = newMessage(r.me, to, r.s("message"));
            if (r.s("gpsLat") != null && r.s("gpsLng") != null) {
                m.lat = Double.valueOf(r.s("gpsLat"));
                m.lng = Double.valueOf(r.s("gpsLng"));
                m.locationName = r.s("locationName");
            }
            return message(m, r.me);
        });
        route("DELETE", "/chat/([^/]+)", false, r -> {
            for (Msg m : visible(r.me)) {
                if (partner(m, r.me).equals(r.p(1))) {
                    m.hiddenFor.add(r.me.id);
                }
            }
            return new JsonObject();
        });
        route("GET", "/messages/unread/count", false,
                r -> visible(r.me).stream().filter(m -> !m.read && m.receiverId.equals(r.me.id)).count());
        route("PUT", "/customers/(block|unblock)", false, r -> {
            String id = found(mAccounts.get(r.s("userId"))).id;
            boolean block = r.p(1).equals("block");
            if (block) {
                r.me.blockedIds.add(id);
            } else {
                r.me.blockedIds.remove(id);
            }
            JsonObject o = new JsonObject();
            o.addProperty("blockedUserId", id);
            o.addProperty("blockedOn", System.currentTimeMillis());
            o.addProperty("status", block);
            return o;
        });
    }

    private void otherRoutes() {
        route("POST", "/map/withinbox", false, r -> {
            double[] box = {Double.parseDouble(r.s("bottomLeftLat")), Double.parseDouble(r.s("bottomLeftLng")),
                    Double.parseDouble(r.s("topRightLat")), Double.parseDouble(r.s("topRightLng"))};
            String type = or(r.s("type"), "PLACE");
            JsonArray features = new JsonArray();
            if (type.equals("CUSTOMER")) {
                for (Account a : mAccounts.values()) {
                    if (a.gpsLat != null && !a.invisible && inBox(box, a.gpsLat, a.gpsLng)) {
                        JsonObject p = props(a.id, type, a.avatarId);
                        p.addProperty("status", or(a.status, "OK"));
                        p.addProperty("name", a.name + " " + a.surname);
                        features.add(feature(a.gpsLat, a.gpsLng, p));
                    }
                }
            } else if (type.equals("TRACK")) {
                for (TrackRec t : mTracks.values()) {
                    if (inBox(box, t.lat, t.lng)) {
                        Account owner = mAccounts.get(t.ownerId);
                        JsonObject p = props(t.id, type, t.imageId);
                        p.addProperty("public", t.isPublic);
                        p.addProperty("trackOwnerId", t.ownerId);
                        p.addProperty("trackStatus", t.access.get(r.me.id));
                        p.addProperty("title", t.name);
                        p.addProperty("ownerName", owner.name + " " + owner.surname);
                        p.addProperty("ownerAvatar", owner.avatarId);
                        features.add(feature(t.lat, t.lng, p));
                    }
                }
            } else {
                for (PlaceRec pl : mPlaces.values()) {
                    if ((!pl.personal || pl.creatorId.equals(r.me.id)) && inBox(box, pl.lat, pl.lng)) {
                        JsonObject p = props(pl.id, type, pl.pictureId);
                        p.addProperty("description", pl.description);
                        p.addProperty("visited", pl.visits.containsKey(r.me.id));
                        p.addProperty("createdByMe", pl.creatorId.equals(r.me.id));
                        features.add(feature(pl.lat, pl.lng, p));
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", "FeatureCollection");
            o.add("features", features);
            return o;
        });
        route("POST", "/news/table", false, r -> {
            JsonObject form = obj(r.json, "searchForm");
            JsonArray languages = form.has("languages") && form.get("languages").isJsonArray()
                    ? form.getAsJsonArray("languages") : new JsonArray();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : mNews) {
                if ((languages.size() == 0 || languages.contains(n.get("language")))
                        && like(str(form, "query"), str(n, "header"), str(n, "text"))) {
                    list.add(news(n));
                }
            }
            list.sort(Comparator.comparingLong((JsonObject o) -> -o.get("publishDate").getAsLong()));
            return table(list, r.json);
        });
        route("GET", "/news/([^/]+)", false, r -> {
            JsonObject n = findNews(r.p(1));
            n.addProperty("viewsCount", n.get("viewsCount").getAsInt() + 1);
            return news(n);
        });
        route("GET", "/news/like/([^/]+)", false, r -> {
            mNewsLikes.computeIfAbsent(findNews(r.p(1)).get("id").getAsString(), k -> new HashSet<>()).add(r.me.id);
            return news(findNews(r.p(1)));
        });
        route("GET", "/api/(?:image|file)/([^/]+)", true, r -> found(mFiles.get(r.p(1))));
    }

    // ---------------------------------------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        try {
            Object result = dispatch(ex, path, ex.getRequestBody().readAllBytes());
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = out.length > 1 && (out[0] & 0xff) == 0xff ? "image/jpeg"
                        : out.length > 1 && (out[0] & 0xff) == 0x89 ? "image/png"
                        : out.length > 0 && out[0] == '<' ? "application/xml" : "application/octet-stream";
            } else {
                out = mGson.toJson(result).getBytes(UTF_8);
            }
        } catch (ApiError e) {
            code = e.code;
            out = ("[{\"value\":\"" + e.getMessage() + "\"}]").getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("[{\"value\":\"error.server\"}]").getBytes(UTF_8);
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized Object dispatch(HttpExchange ex, String path, byte[] body) throws Exception {
        for (Object[] route : mRoutes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!route[0].equals(ex.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Req r = new Req();
            r.path = m;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            parseBody(r, body);
            r.token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            if (!(Boolean) route[2]) {
                r.me = r.token == null ? null : mAccounts.get(mTokens.get(r.token));
                if (r.me == null) {
                    throw new ApiError(401, "error.unauthorized");
                }
            }
            return ((Handler) route[3]).handle(r);
        }
        throw new ApiError(404, "error.not.found");
    }

    private void parseBody(Req r, byte[] body) {
        String s = new String(body, ISO_8859_1);
        if (s.startsWith("--") && s.contains("\r\n")) {
            String delimiter = "\r\n" + s.substring(0, s.indexOf("\r\n"));
            for (String part : ("\r\n" + s).split(Pattern.quote(delimiter))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(part);
                if (head >= 0 && name.find() && name.start() < head) {
                    r.parts.put(name.group(1), part.substring(head + 4).getBytes(ISO_8859_1));
                }
            }
        } else if (s.trim().startsWith("{")) {
            r.json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------------------------------------- data

    private Account newAccount(String login, String password, String name, String surname) {
        Account a = new Account();
        a.id = nextId("u");
        a.login = login;
        a.password = password;
        a.name = name;
        a.surname = surname;
        a.lastOnline = System.currentTimeMillis();
        mAccounts.put(a.id, a);
        return a;
    }

    private void updateProfile(Account a, Req r) {
        a.name = or(r.s("name"), a.name);
        a.surname = or(r.s("surname"), a.surname);
        a.email = or(r.s("email"), a.email);
        a.country = or(r.s("country"), a.country);
        a.city = or(r.s("city"), a.city);
        a.quadBikeName = or(r.s("quadBikeName"), a.quadBikeName);
        a.preferredLanguage = or(r.s("preferredLanguage"), a.preferredLanguage);
        a.systemLanguage = "true".equals(or(r.s("systemLanguage"), String.valueOf(a.systemLanguage)));
        a.advertisementDisabled |= "true".equals(r.s("disableAdvertisement"));
    }

    private PlaceRec newPlace(Account a, String description, double lat, double lng, boolean personal,
                              String locationText, byte[] picture) {
        PlaceRec p = new PlaceRec();
        p.id = nextId("p");
        p.creatorId = a.id;
        p.description = description;
        p.lat = lat;
        p.lng = lng;
        p.personal = personal;
        p.locationText = locationText;
        p.pictureId = picture == null ? null : store(picture);
        p.created = now();
        mPlaces.put(p.id, p);
        return p;
    }

    private TrackRec newTrack(Account a, String name, byte[] file, byte[] image) {
        TrackRec t = new TrackRec();
        t.id = nextId("t");
        t.ownerId = a.id;
        t.name = name;
        t.created = now();
        if (file == null) {
            throw err("error.invalid");
        }
        t.fileId = store(file);
        t.imageId = image == null ? null : store(image);
        String text = new String(file, UTF_8);
        t.fileType = text.contains("<kml") ? "KML" : "GPX";
        double[] info = trackInfo(text);
        t.lat = info[0];
        t.lng = info[1];
        t.km = info[2];
        mTracks.put(t.id, t);
        return t;
    }

    private void editTrack(TrackRec t, Req r) {
        t.description = or(r.s("description"), t.description);
        t.complexity = or(r.s("trackComplexity"), t.complexity);
        t.isPublic = "true".equals(or(r.s("isPublic"), String.valueOf(t.isPublic)));
        if (r.s("userIds") != null) {
            Set<String> ids = new HashSet<>();
            JsonParser.parseString(r.s("userIds")).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            t.access.entrySet().removeIf(e -> "ACCEPTED".equals(e.getValue()) && !ids.contains(e.getKey()));
            ids.stream().filter(mAccounts::containsKey).forEach(id -> t.access.put(id, "ACCEPTED"));
        }
    }

    private Msg newMessage(Account from, Account to, String text) {
        Msg m = new Msg();
        m.id = nextId("m");
        m.senderId = from.id;
        m.receiverId = to.id;
        m.text = text;
        m.created = now();
        mMessages.add(m);
        return m;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, a.id);
        return token;
    }

    private void sendSms(String login) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(digits(login), code);
        System.out.println("[server] SMS to " + login + ": <#> QuadMaps code: " + code);
    }

    private void checkCode(String login, String code) {
        if (code == null || !code.equals(mCodes.get(digits(login)))) {
            throw err("error.invalid");
        }
        mCodes.remove(digits(login));
    }

    private String store(byte[] bytes) {
        String id = nextId("f");
        mFiles.put(id, bytes);
        return id;
    }

    private String nextId(String prefix) {
        return prefix + (++mNextId);
    }

    private long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private Account byLogin(String login) {
        String key = digits(login);
        for (Account a : mAccounts.values()) {
            if (!key.isEmpty() && digits(a.login).equals(key)) {
                return a;
            }
        }
        return null;
    }

    private PlaceRec nearPlace(double lat, double lng) {
        for (PlaceRec p : mPlaces.values()) {
            if (km(lat, lng, p.lat, p.lng) < 0.01) {
                return p;
            }
        }
        return null;
    }

    private List<Account> ranking() {
        List<Account> list = new ArrayList<>(mAccounts.values());
        list.sort(Comparator.comparingInt(a -> -score(a)));
        return list;
    }

    private int score(Account a) {
        int score = 0;
        for (PlaceRec p : mPlaces.values()) {
            score += (p.creatorId.equals(a.id) ? 10 : 0) + (p.visits.containsKey(a.id) ? 5 : 0);
        }
        for (TrackRec t : mTracks.values()) {
            score += t.ownerId.equals(a.id) ? 10 : 0;
        }
        return score;
    }

    private List<Msg> visible(Account me) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : mMessages) {
            if ((m.senderId.equals(me.id) || m.receiverId.equals(me.id)) && !m.hiddenFor.contains(me.id)) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonObject userPlaces(Req r, String kind) {
        List<PlaceRec> places = new ArrayList<>(mPlaces.values());
        String id = r.p(1);
        Map<PlaceRec, Long> times = new HashMap<>();
        for (PlaceRec p : places) {
            Long time = kind.equals("created") ? (p.creatorId.equals(id) ? p.created : null)
                    : (kind.equals("visited") ? p.visits : p.favorites).get(id);
            if (time != null && (!p.personal || p.creatorId.equals(r.me.id))) {
                times.put(p, time);
            }
        }
        places.removeIf(p -> !times.containsKey(p));
        places.sort(Comparator.comparingLong(p -> -times.get(p)));
        List<JsonObject> list = new ArrayList<>();
        places.forEach(p -> list.add(place(p, r.me)));
        return table(list, r.json);
    }

    private JsonObject findNews(String id) {
        for (JsonObject n : mNews) {
            if (n.get("id").getAsString().equals(id)) {
                return n;
            }
        }
        throw new ApiError(404, "error.not.found");
    }

    // ---------------------------------------------------------------------------------------------- JSON shapes

    private JsonObject user(Account a, Account viewer) {
        JsonObject o = mGson.toJsonTree(a).getAsJsonObject();
        JsonObject rating = new JsonObject();
        rating.addProperty("position", ranking().indexOf(a) + 1);
        rating.addProperty("score", score(a));
        o.add("rating", rating);
        o.addProperty("blocked", viewer != null && viewer.blockedIds.contains(a.id));
        o.addProperty("createdPlacesCount", mPlaces.values().stream().filter(p -> p.creatorId.equals(a.id)).count());
        o.addProperty("createdTracksCount", mTracks.values().stream().filter(t -> t.ownerId.equals(a.id)).count());
        return o;
    }

    private JsonObject me(Account a, String token) {
        JsonObject o = user(a, a);
        o.addProperty("securityToken", token);
        return o;
    }

    private JsonObject place(PlaceRec p, Account me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("description", p.description);
        o.addProperty("personal", p.personal);
        o.add("creator", user(mAccounts.get(p.creatorId), me));
        o.addProperty("country", (String) null);
        o.addProperty("city", p.locationText);
        o.addProperty("favoritesCount", p.favorites.size());
        o.addProperty("favorite", p.favorites.containsKey(me.id));
        o.addProperty("visitorsCount", p.visits.size());
        o.addProperty("pictureId", p.pictureId);
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lon", p.lng);
        o.add("location", location);
        o.addProperty("creationDate", p.created);
        return o;
    }

    private JsonObject track(TrackRec t, Account me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("trackName", t.name);
        o.addProperty("description", t.description);
        o.addProperty("trackType", t.type);
        o.addProperty("trackComplexity", t.complexity);
        o.addProperty("public", t.isPublic);
        o.addProperty("trackFileType", t.fileType);
        o.addProperty("trackFilePath", "/api/file/" + t.fileId);
        o.addProperty("trackImagePath", t.imageId == null ? null : "/api/image/" + t.imageId);
        o.addProperty("trackViews", t.views);
        o.addProperty("createdOn", t.created);
        o.addProperty("distance", String.format(Locale.US, "%.2f", t.km));
        o.addProperty("userRating", t.ratings.getOrDefault(me.id, 0));
        o.addProperty("trackAccessStatus", t.access.get(me.id));
        o.add("trackOwner", user(mAccounts.get(t.ownerId), me));
        int[] counts = new int[5];
        t.ratings.values().forEach(v -> counts[v - 1]++);
        JsonObject each = new JsonObject();
        String[] names = {"one", "two", "three", "four", "five"};
        for (int i = 0; i < 5; i++) {
            each.addProperty(names[i], counts[i]);
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("avgRating", (float) average(t));
        rating.addProperty("totalRatings", t.ratings.size());
        rating.add("eachRateSum", each);
        o.add("trackRating", rating);
        JsonArray accepted = new JsonArray();
        t.access.forEach((id, status) -> {
            if (status.equals("ACCEPTED")) {
                accepted.add(user(mAccounts.get(id), me));
            }
        });
        o.add("acceptedCustomers", accepted);
        return o;
    }

    private JsonObject access(boolean success, String message, TrackRec t, Account me) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("trackDetails", track(t, me));
        return o;
    }

    private JsonObject message(Msg m, Account me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("create", m.created);
        o.addProperty("message", m.text);
        o.addProperty("read", m.read);
        o.add("sender", user(mAccounts.get(m.senderId), me));
        o.add("receiver", user(mAccounts.get(m.receiverId), me));
        JsonObject sticker = null;
        if (m.lat != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", m.lat);
            location.addProperty("lon", m.lng);
            sticker = new JsonObject();
            sticker.add("location", location);
            sticker.addProperty("locationName", m.locationName);
        }
        o.add("geoSticker", sticker);
        o.addProperty("trackID", m.trackId);
        o.addProperty("type", m.type);
        TrackRec t = m.trackRef == null ? null : mTracks.get(m.trackRef);
        o.add("track", t == null ? null : track(t, me));
        return o;
    }

    private JsonObject news(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.addProperty("likesCount", mNewsLikes.getOrDefault(n.get("id").getAsString(), new HashSet<>()).size());
        return o;
    }

    private static JsonObject props(String id, String type, String pictureId) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("pictureId", pictureId);
        return p;
    }

    private static JsonObject feature(double lat, double lng, JsonObject properties) {
        JsonArray coordinates = new JsonArray();
        coordinates.add(lng);
        coordinates.add(lat);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Point");
        geometry.add("coordinates", coordinates);
        JsonObject f = new JsonObject();
        f.addProperty("type", "Feature");
        f.add("geometry", geometry);
        f.add("properties", properties);
        return f;
    }

    private static JsonObject table(List<JsonObject> all, JsonObject body) {
        JsonObject info = obj(body, "tableInfo");
        JsonArray data = new JsonArray();
        page(all, num(str(info, "page"), 0), num(str(info, "pageSize"), 20)).forEach(data::add);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("totalCount", all.size());
        return o;
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private static ApiError err(String value) {
        return new ApiError(400, value);
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new ApiError(404, "error.not.found");
        }
        return value;
    }

    private static void owner(String ownerId, Account me) {
        if (!ownerId.equals(me.id)) {
            throw new ApiError(403, "error.forbidden");
        }
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(i -> list.add(0, i));
        return list;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String value, int def) {
        return value == null || value.isEmpty() ? def : (int) Double.parseDouble(value);
    }

    private static String or(String value, String def) {
        return value != null ? value : def;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean like(String query, String... texts) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(query.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase(value);
    }

    private static String partner(Msg m, Account me) {
        return m.senderId.equals(me.id) ? m.receiverId : m.senderId;
    }

    private static double average(TrackRec t) {
        return t.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    private static boolean inBox(double[] box, double lat, double lng) {
        return lat >= Math.min(box[0], box[2]) && lat <= Math.max(box[0], box[2])
                && lng >= Math.min(box[1], box[3]) && lng <= Math.max(box[1], box[3]);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /**
     * Start latitude, start longitude and length in km of a GPX or KML text: segments, routes, KML coordinates and
     * gx:Track blocks each give one run of points; with none, the first waypoint gives the start.
     */
    private static double[] trackInfo(String text) {
        double[] info = {Double.NaN, 0, 0};
        Matcher block = Pattern.compile("(?s)<(?:\\w+:)?(trkseg|rte|coordinates|Track)\\b.*?</(?:\\w+:)?\\1>").matcher(text);
        while (block.find()) {
            List<double[]> run = points(block.group());
            for (int i = 0; i < run.size(); i++) {
                if (Double.isNaN(info[0])) {
                    info[0] = run.get(i)[0];
                    info[1] = run.get(i)[1];
                }
                if (i > 0) {
                    info[2] += km(run.get(i - 1)[0], run.get(i - 1)[1], run.get(i)[0], run.get(i)[1]);
                }
            }
        }
        if (Double.isNaN(info[0])) {
            List<double[]> any = points(text);
            info[0] = any.isEmpty() ? 0 : any.get(0)[0];
            info[1] = any.isEmpty() ? 0 : any.get(0)[1];
        }
        return info;
    }

    private static List<double[]> points(String block) {
        List<double[]> list = new ArrayList<>();
        Matcher element = Pattern.compile("<(?:\\w+:)?(?:trkpt|rtept|wpt)\\b[^>]*>").matcher(block);
        while (element.find()) {
            Matcher lat = Pattern.compile("\\slat=\"([^\"]+)\"").matcher(element.group());
            Matcher lon = Pattern.compile("\\slon=\"([^\"]+)\"").matcher(element.group());
            if (lat.find() && lon.find()) {
                list.add(new double[]{Double.parseDouble(lat.group(1)), Double.parseDouble(lon.group(1))});
            }
        }
        Matcher coord = Pattern.compile("<(?:\\w+:)?coord>([^<]*)<").matcher(block);
        while (list.isEmpty() && coord.find()) {
            do {
                addPoint(list, coord.group(1).trim().split("\\s+"));
            } while (coord.find());
        }
        if (list.isEmpty()) {
            for (String tuple : block.replaceAll("(?s)<[^>]*>", " ").trim().split("\\s+")) {
                addPoint(list, tuple.split(","));
            }
        }
        return list;
    }

    private static void addPoint(List<double[]> list, String[] lonLat) {
        if (lonLat.length >= 2 && lonLat[0].matches("-?[\\d.]+") && lonLat[1].matches("-?[\\d.]+")) {
            list.add(new double[]{Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])});
        }
    }
}
