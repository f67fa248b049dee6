/*
 * Stand-in for the app's backend: the stored data (users, categories, image and text quotes,
 * likes, app details) and the actions the app sends. State starts from stubs/server/data/seed.json,
 * lives in memory and is written to <dataDir>/state.json after each change; images are kept in
 * <dataDir>/images (placeholder PNGs are drawn there at start). Every answer is computed from
 * the stored data and the request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {

    static final int PAGE_SIZE = 10;

    static class User {
        String id, name, email, phone, password, login_type = "normal", token, dp = "";
    }

    static class Cat {
        String id, name, type, image;
    }

    static class Q {
        String id, type, image = "", quote = "", cat_id, tags = "", bg_color = "", text_color = "", font = "",
                user_id = "", date;
        int total_likes, total_views, total_downloads;
        boolean approved = true;
        List<String> liked_by = new ArrayList<>();
    }

    static class State {
        JsonObject app = new JsonObject();
        List<User> users = new ArrayList<>();
        List<Cat> categories = new ArrayList<>();
        List<Q> quotes = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Comparator<Q> BY_DATE = Comparator.comparing((Q q) -> q.date == null ? "" : q.date)
            .thenComparing(q -> num(q.id)).reversed();
    private static final Comparator<Q> BY_LIKES = Comparator.comparingInt((Q q) -> -q.total_likes).thenComparing(BY_DATE);
    private static final Comparator<Q> BY_VIEWS = Comparator.comparingInt((Q q) -> -q.total_views).thenComparing(BY_DATE);

    private final Path dataDir, imagesDir, stateFile;
    private final String baseUrl;
    private final State st;

    Backend(Path dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        imagesDir = dataDir.resolve("images");
        stateFile = dataDir.resolve("state.json");
        Files.createDirectories(imagesDir);
        if (!Files.exists(stateFile)) {
            Files.write(stateFile, readSeed());
        }
        st = GSON.fromJson(Files.readString(stateFile, StandardCharsets.UTF_8), State.class);
        drawPlaceholders();
    }

    /** Seed: -Dstub.seed=FILE, else stubs/server/data/seed.json under the working folder, else the classpath. */
    private static byte[] readSeed() throws IOException {
        for (String p : new String[]{System.getProperty("stub.seed"), "stubs/server/data/seed.json", "data/seed.json"}) {
            if (p != null && Files.isRegularFile(Paths.get(p))) return Files.readAllBytes(Paths.get(p));
        }
        try (InputStream in = Backend.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in != null) return in.readAllBytes();
        }
        throw new IOException("seed.json not found (set -Dstub.seed=PATH)");
    }

    private void drawPlaceholders() throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonElement logo = st.app.get("app_logo");
        if (logo != null && !logo.getAsString().startsWith("http")) placeholder(logo.getAsString(), "");
        for (Cat c : st.categories) if (c.image != null) placeholder(c.image, "");
        for (Q q : st.quotes) if ("image".equals(q.type)) placeholder(q.image, q.bg_color);
    }

    private void placeholder(String name, String color) throws IOException {
        Path f = imagesDir.resolve(name);
        if (name.isEmpty() || name.startsWith("http") || Files.exists(f)) return;
        Color c;
        try {
            c = Color.decode(color);
        } catch (RuntimeException e) {
            c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        }
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 300, 300);
        g.dispose();
        ImageIO.write(img, "png", f.toFile());
    }

    /** Bytes of a stored image, or null. */
    synchronized byte[] image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+") || name.contains("..")) return null;
        Path f = imagesDir.resolve(name);
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    static JsonObject answer(String status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message) {
        return answer("1", "1", message);
    }

    static JsonObject refused(String message) {
        return answer("1", "0", message);
    }

    private static String s(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** Runs one action; image is the uploaded "image" part or null. */
    synchronized JsonObject call(JsonObject req, StubServer.Part image) throws IOException {
        String action = s(req, "method_name"), uid = s(req, "user_id");
        int page = 1;
        try {
            page = Integer.parseInt(s(req, "page"));
        } catch (NumberFormatException ignored) {
        }
        switch (action) {
            case "get_app_details": return appDetails();
            case "user_login": return login(req);
            case "user_register": return register(req, image);
            case "forgot_pass": return forgot(s(req, "email"));
            case "get_profile": {
                User u = user(uid);
                if (u == null) return refused("User not found");
                JsonObject o = ok("Profile loaded");
                o.add("user", userJson(u));
                return o;
            }
            case "get_home": return home(uid);
            case "get_image_like": return like("image", req, uid);
            case "get_text_like": return like("text", req, uid);
            case "image_quotes_latest": return list("image", q -> true, BY_DATE, page, uid);
            case "text_quotes_latest": return list("text", q -> true, BY_DATE, page, uid);
            case "image_quotes_top_likes": return list("image", q -> true, BY_LIKES, page, uid);
            case "text_quotes_top_likes": return list("text", q -> true, BY_LIKES, page, uid);
            case "image_quotes_popular": return list("image", q -> true, BY_VIEWS, page, uid);
            case "text_quotes_popular": return list("text", q -> true, BY_VIEWS, page, uid);
            case "get_image_quotes": return list("image", q -> q.liked_by.contains(uid), BY_DATE, page, uid);
            case "get_text_quotes": return list("text", q -> q.liked_by.contains(uid), BY_DATE, page, uid);
            case "get_image_quotes_cat_id": return list("image", inCat(s(req, "cat_id")), BY_DATE, page, uid);
            case "get_text_quotes_cat_id": return list("text", inCat(s(req, "cat_id")), BY_DATE, page, uid);
            case "image_quotes_search": return list("image", matches(s(req, "search")), BY_DATE, page, uid);
            case "text_quotes_search": return list("text", matches(s(req, "search")), BY_DATE, page, uid);
            case "get_cat_list": {
                JsonObject o = ok("Categories loaded");
                o.add("image_categories", cats("image"));
                o.add("text_categories", cats("text"));
                return o;
            }
            case "get_category_users": {
                JsonObject o = ok("Categories loaded");
                JsonArray all = cats("image");
                all.addAll(cats("text"));
                o.add("categories", all);
                return o;
            }
            case "upload_image_quote": return upload("image", req, uid, image);
            case "upload_text_quote": return upload("text", req, uid, null);
            default: return refused("Unknown action: " + action);
        }
    }

    private JsonObject appDetails() {
        JsonObject app = st.app.deepCopy();
        for (String k : app.keySet()) {
            JsonElement v = app.get(k);
            if (v.isJsonPrimitive() && v.getAsString().matches("[A-Za-z0-9._-]+\\.(png|jpg)"))
                app.addProperty(k, url(v.getAsString()));
        }
        JsonObject o = ok("App details loaded");
        o.add("app", app);
        return o;
    }

    private JsonObject login(JsonObject req) throws IOException {
        String type = s(req, "login_type").isEmpty() ? "normal" : s(req, "login_type");
        String email = s(req, "email"), password = s(req, "password"), token = s(req, "user_id");
        User found = null;
        String why = type.equals("normal") ? "Enter your email and password" : "No account for this " + type + " sign-in";
        if (type.equals("normal") && !email.isEmpty()) {
            for (User u : st.users) if (u.email.equalsIgnoreCase(email) && "normal".equals(u.login_type)) found = u;
            why = found == null ? "No account with this email" : "Wrong password";
            if (found != null && !password.equals(found.password)) found = null;
        }
        if (found == null && !token.isEmpty()) {
            // Social sign-in (and a saved session) sends its token in the user_id slot.
            for (User u : st.users) if (token.equals(u.token) && type.equals(u.login_type)) found = u;
        }
        if (found == null) return refused(why);
        if (found.token == null || found.token.isEmpty()) {
            found.token = UUID.randomUUID().toString();
            save();
        }
        JsonObject o = ok("Login successful");
        o.add("user", userJson(found));
        return o;
    }

    private JsonObject register(JsonObject req, StubServer.Part image) throws IOException {
        String type = s(req, "login_type").isEmpty() ? "normal" : s(req, "login_type");
        String email = s(req, "email"), name = s(req, "name"), token = s(req, "user_id");
        if (!email.contains("@")) return refused("Enter a valid email");
        if (name.isEmpty()) return refused("Enter your name");
        if (type.equals("normal") && s(req, "password").length() < 4) return refused("Password is too short");
        for (User u : st.users) {
            if (!u.email.equalsIgnoreCase(email)) continue;
            if (type.equals(u.login_type) && !type.equals("normal")) {
                // The same social account again: refresh its token and answer the account.
                if (!token.isEmpty()) u.token = token;
                save();
                JsonObject o = ok("Welcome back");
                o.add("user", userJson(u));
                o.addProperty("user_id", u.id);
                return o;
            }
            return refused("This email is already registered");
        }
        User u = new User();
        u.id = nextId(st.users.stream().map(x -> x.id).collect(Collectors.toList()));
        u.name = name;
        u.email = email;
        u.phone = s(req, "phone");
        u.password = s(req, "password");
        u.login_type = type;
        u.token = token.isEmpty() ? UUID.randomUUID().toString() : token;
        if (image != null && image.data.length > 0) u.dp = storeImage("dp_" + u.id, image);
        st.users.add(u);
        save();
        JsonObject o = ok("Registration successful");
        o.add("user", userJson(u));
        o.addProperty("user_id", u.id);
        return o;
    }

    private JsonObject forgot(String email) {
        for (User u : st.users)
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email))
                return ok("A password reset mail has been sent to " + u.email);
        return refused("Email not found");
    }

    private JsonObject home(String uid) {
        JsonObject o = ok("Home loaded");
        List<Q> latest = select("image", q -> true, BY_DATE), popular = select("image", q -> true, BY_VIEWS),
                top = select("image", q -> true, BY_LIKES), text = select("text", q -> true, BY_DATE);
        o.add("featured", quotes(popular.subList(0, Math.min(5, popular.size())), uid));
        o.add("latest", quotes(latest.subList(0, Math.min(PAGE_SIZE, latest.size())), uid));
        o.add("popular", quotes(popular.subList(0, Math.min(PAGE_SIZE, popular.size())), uid));
        o.add("top_liked", quotes(top.subList(0, Math.min(PAGE_SIZE, top.size())), uid));
        o.add("text_quotes", quotes(text.subList(0, Math.min(PAGE_SIZE, text.size())), uid));
        int day = LocalDate.now().getDayOfYear();
        o.add("quote_of_day", quotes(latest.isEmpty() ? latest : latest.subList(day % latest.size(), day % latest.size() + 1), uid));
        o.addProperty("latest_total", latest.size());
        o.addProperty("popular_total", popular.size());
        o.addProperty("top_liked_total", top.size());
        o.addProperty("text_total", text.size());
        return o;
    }

    private JsonObject like(String type, JsonObject req, String uid) throws IOException {
        if (user(uid) == null) return refused("Please sign in to like quotes");
        Q q = quote(s(req, "quote_id"));
        if (q == null || !type.equals(q.type)) return refused("Quote not found");
        boolean like = "1".equals(s(req, "like_status"));
        if (like && !q.liked_by.contains(uid)) {
            q.liked_by.add(uid);
            q.total_likes++;
        } else if (!like && q.liked_by.remove(uid)) {
            q.total_likes = Math.max(0, q.total_likes - 1);
        }
        save();
        JsonObject o = ok(like ? "Added to favourites" : "Removed from favourites");
        o.addProperty("total_likes", q.total_likes);
        o.addProperty("liked", q.liked_by.contains(uid));
        return o;
    }

    private JsonObject upload(String type, JsonObject req, String uid, StubServer.Part image) throws IOException {
        User u = user(uid);
        if (u == null) return refused("Please sign in to upload");
        String catId = s(req, "cat_id");
        if (cat(catId) == null) return refused("Choose a category");
        Q q = new Q();
        q.id = nextId(st.quotes.stream().map(x -> x.id).collect(Collectors.toList()));
        q.type = type;
        q.cat_id = catId;
        q.tags = s(req, "tags");
        q.user_id = u.id;
        q.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (type.equals("image")) {
            if (image == null || image.data.length == 0) return refused("Choose an image to upload");
            q.image = storeImage("quote_" + q.id, image);
        } else {
            q.quote = s(req, "quote");
            if (q.quote.isEmpty()) return refused("Write a quote first");
            q.bg_color = s(req, "bg_color");
            q.text_color = s(req, "text_color");
            q.font = s(req, "font");
        }
        st.quotes.add(q);
        save();
        JsonObject o = ok("Quote uploaded");
        o.addProperty("quote_id", q.id);
        return o;
    }

    private JsonObject list(String type, Predicate<Q> filter, Comparator<Q> order, int page, String uid) {
        List<Q> all = select(type, filter, order);
        int from = Math.min(all.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        JsonObject o = ok(all.isEmpty() ? "No quotes found" : "Quotes loaded");
        o.add("quotes", quotes(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)), uid));
        o.addProperty("total", all.size());
        return o;
    }

    private List<Q> select(String type, Predicate<Q> filter, Comparator<Q> order) {
        return st.quotes.stream().filter(q -> q.approved && type.equals(q.type)).filter(filter)
                .sorted(order).collect(Collectors.toList());
    }

    private static Predicate<Q> inCat(String catId) {
        return q -> catId.equals(q.cat_id);
    }

    private static Predicate<Q> matches(String search) {
        String needle = search.toLowerCase(Locale.ROOT);
        return q -> !needle.isEmpty() && (q.quote.toLowerCase(Locale.ROOT).contains(needle)
                || q.tags.toLowerCase(Locale.ROOT).contains(needle));
    }

    private JsonArray quotes(List<Q> list, String uid) {
        JsonArray arr = new JsonArray();
        for (Q q : list) {
            Cat c = cat(q.cat_id);
            User u = user(q.user_id);
            JsonObject o = new JsonObject();
            o.addProperty("id", q.id);
            o.addProperty("type", q.type);
            o.addProperty("image", "image".equals(q.type) ? url(q.image) : "");
            o.addProperty("quote", q.quote);
            o.addProperty("cat_id", q.cat_id);
            o.addProperty("cat_name", c == null ? "" : c.name);
            o.addProperty("tags", q.tags);
            o.addProperty("total_likes", q.total_likes);
            o.addProperty("total_views", q.total_views);
            o.addProperty("total_downloads", q.total_downloads);
            o.addProperty("liked", !uid.isEmpty() && q.liked_by.contains(uid));
            o.addProperty("approved", q.approved);
            o.addProperty("bg_color", q.bg_color);
            o.addProperty("text_color", q.text_color);
            o.addProperty("font", q.font);
            o.addProperty("user_id", q.user_id);
            o.addProperty("user_name", u == null ? "" : u.name);
            o.addProperty("date", q.date);
            arr.add(o);
        }
        return arr;
    }

    private JsonArray cats(String type) {
        JsonArray arr = new JsonArray();
        for (Cat c : st.categories) {
            if (!type.equals(c.type)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("image", c.image == null ? "" : url(c.image));
            o.addProperty("type", c.type);
            o.addProperty("total", st.quotes.stream().filter(q -> q.approved && c.id.equals(q.cat_id)).count());
            arr.add(o);
        }
        return arr;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone == null ? "" : u.phone);
        o.addProperty("dp", u.dp == null || u.dp.isEmpty() ? "" : url(u.dp));
        o.addProperty("login_type", u.login_type);
        o.addProperty("token", u.token == null ? "" : u.token);
        return o;
    }

    private User user(String id) {
        for (User u : st.users) if (u.id.equals(id)) return u;
        return null;
    }

    private Cat cat(String id) {
        for (Cat c : st.categories) if (c.id.equals(id)) return c;
        return null;
    }

    private Q quote(String id) {
        for (Q q : st.quotes) if (q.id.equals(id)) return q;
        return null;
    }

    private String url(String file) {
        return file == null || file.isEmpty() || file.startsWith("http") ? (file == null ? "" : file) : baseUrl + "images/" + file;
    }

    private String storeImage(String base, StubServer.Part image) throws IOException {
        String fn = image.filename == null ? "" : image.filename.toLowerCase(Locale.ROOT);
        String name = base + (fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? ".jpg" : ".png");
        Files.write(imagesDir.resolve(name), image.data);
        return name;
    }

    private static String nextId(List<String> ids) {
        return String.valueOf(ids.stream().mapToLong(Backend::num).max().orElse(0) + 1);
    }

    private static long num(String id) {
        try {
            return Long.parseLong(id);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void save() throws IOException {
        Path tmp = dataDir.resolve("state.json.tmp");
        Files.writeString(tmp, GSON.toJson(st), StandardCharsets.UTF_8);
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
