// Stand-in for the app's backend, part 1 of 2: a small HTTP server (JDK com.sun.net.httpserver and
// Jackson) on 127.0.0.1 that serves every request the app makes: anonymous and user tokens,
// registration and login, places, hotel clusters, hotels over SOAP, search, community information,
// provider details, promotions and their pages, reviews, photo uploads, error reports and images.
// Each answer is computed from the request, from data.json (see Catalog) and from what earlier
// requests stored. Run: java backend.BackendServer <port> [data file]; tests: BackendServer.start(0).
package backend;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers each HTTP request from memory. handle decodes the body in its declared charset into a
 * Request, then calls route while holding the server's lock, so the session, user, review and
 * upload maps need no other guarding. route picks the answer by path. InitiateConnection,
 * RequestToken, the SOAP hotel call, hotel details, promotions and error reports are answered
 * first. Every other path first answers token_expired when info.State.token names an expired
 * session, then goes to the named services and finally to files. While setDeprecated is on, JSON
 * object replies gain Deprecated, and any exception becomes a plain-text 500.
 */
public final class BackendServer {

    /** data.json as seen from the project root, where Maven and the README command run. */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

    private static final ObjectMapper JSON = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS,
                    JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER)
            .build();
    private static final String TOKEN_EXPIRED = "token_expired";
    private static final String SEPARATOR = "$_$";
    private static final int PROMOTION_COUNT = 3;
    /** LocationClustersByPositionJSON groups the hotels in a box into this many rows and columns. */
    private static final int CLUSTER_GRID = 4;
    /** Highest price of a room type, as a multiple of its lowest. */
    private static final double ROOM_PRICE_SPREAD = 1.4;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final Pattern PROMOTION_PAGE = Pattern.compile("/[^/]+/promo\\.aspx");
    private static final DateTimeFormatter POST_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final String PASSWORD_CHARACTERS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Catalog mCatalog;
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;

    // What the requests change; guarded by this.
    private final Map<String, Session> mSessions = new HashMap<>();
    /** Device id to its current anonymous token. */
    private final Map<String, String> mDeviceTokens = new HashMap<>();
    /** "email:<address>" for e-mail accounts, "<provider>:<sign-in token>" for the others. */
    private final Map<String, User> mUsers = new HashMap<>();
    /** Catalog.key(type, id) to the reviews of that hotel or place, seeded ones included. */
    private final Map<String, List<Review>> mReviews = new HashMap<>();
    /** Catalog.key(type, id) to the paths of the photos users uploaded for it. */
    private final Map<String, List<String>> mUploadedPhotos = new HashMap<>();
    /** Path to the bytes of an uploaded photo (hotel, place or user). */
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final List<String> mErrorReports = new ArrayList<>();
    /** Path to the culture the last request on it asked for. */
    private final Map<String, String> mCultures = new HashMap<>();
    private int mNextReviewId = 1;
    private int mNextUserPhotoId = 1;
    /** While set, every JSON object answered also carries "Deprecated": true (see setDeprecated). */
    private boolean mDeprecated;

    private BackendServer(Catalog catalog, int port) throws IOException {
        mCatalog = catalog;
        seedReviews(Catalog.TYPE_PLACE, mCatalog.cities);
        seedReviews(Catalog.TYPE_PLACE, mCatalog.layers);
        seedReviews(Catalog.TYPE_PLACE, mCatalog.transports);
        seedReviews(Catalog.TYPE_HOTEL, mCatalog.hotels);
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java backend.BackendServer <port> [data file]");
            System.exit(2);
        }
        BackendServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("Backend at " + server.getBaseUrl() + " (start the app with -Dhotelfinder.server="
                + server.getBaseUrl() + ")");
    }

    /** Starts a server on 127.0.0.1 with the default data; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(new Catalog(dataFile), port);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The value for the app's hotelfinder.server setting. */
    public String getBaseUrl() {
        return "http://" + mHttp.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** Every ErrorHandle request received, as "METHOD query body". */
    public synchronized List<String> getErrorReports() {
        return new ArrayList<>(mErrorReports);
    }

    /** The culture the last request on a path (e.g. "/Hotel.svc") asked for, or null. */
    public synchronized String getCulture(String path) {
        return mCultures.get(path);
    }

    /** Expires every token issued so far: a request that carries one answers "token_expired". */
    public synchronized void expireTokens() {
        for (Session session : mSessions.values()) {
            session.expired = true;
        }
    }

    /** Answers as the service does for an app version it no longer supports: "Deprecated": true. */
    public synchronized void setDeprecated(boolean deprecated) {
        mDeprecated = deprecated;
    }

    /** The password made for (and, in the real service, mailed to) an e-mail address, or null. */
    public synchronized String getPassword(String email) {
        User user = mUsers.get(emailKey(email));
        return user == null ? null : user.password;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(),
                    decode(exchange.getRequestBody().readAllBytes(), contentType),
                    host != null ? "http://" + host : getBaseUrl());
            Reply reply;
            synchronized (this) {
                reply = route(request);
                if (mDeprecated && reply.type.startsWith("application/json")) {
                    JsonNode answer = JSON.readTree(reply.body);
                    if (answer instanceof ObjectNode) {
                        reply = Reply.json(((ObjectNode) answer).put("Deprecated", true));
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request r) throws Exception {
        if (r.param("culture") != null) {
            mCultures.put(r.path, r.param("culture"));
        }
        switch (r.path) {
            case "/Users.svc/rest/get/InitiateConnection":
                return Reply.json(initiateConnection(r));
            case "/Users.svc/rest/get/RequestToken":
                return Reply.json(requestToken(r));
            case "/Hotel.svc":
                return soapHotelsByPosition(r);
            case "/Hotel.svc/rest/get/HotelDetailsJSON":
                return Reply.json(hotelDetails(r));
            case "/Promo.svc/rest/get/PromotionsByPositionJSON":
                return Reply.json(promotions(r));
            case "/Error.svc/rest/post/ErrorHandle":
                mErrorReports.add(r.method + " " + (r.rawQuery == null ? "" : r.rawQuery) + " " + r.bodyText);
                return Reply.json(success());
            default:
                break;
        }
        if (isExpired(r)) {
            return Reply.json(failure(TOKEN_EXPIRED).put("message", TOKEN_EXPIRED));
        }
        switch (r.path) {
            case "/Users.svc/rest/post/Login":
                return Reply.json(login(r));
            case "/Users.svc/rest/post/Register":
                return Reply.json(register(r));
            case "/Users.svc/rest/get/ForgotPassword":
                return Reply.json(forgotPassword(r));
            case "/Users.svc/rest/post/UpdateProfile":
                return Reply.json(updateProfile(r));
            case "/Users.svc/rest/get/Logout":
                return Reply.json(logout(r));
            case "/Users.svc/rest/post/Publish":
                return Reply.json(publish(r));
            case "/Users.svc/rest/post/UploadImage":
                return Reply.json(uploadImage(r));
            case "/Location.svc/rest/get/LocationsByPositionJSON":
                return Reply.json(locationsByPosition(r));
            case "/Location.svc/rest/get/LocationsByPatternJSON":
                return Reply.json(locationsByPattern(r));
            case "/Location.svc/rest/get/LocationClustersByPositionJSON":
                return Reply.json(clusters(r));
            case "/Location.svc/rest/get/LocationInformationJSON":
                return Reply.json(communityInformation(Catalog.TYPE_PLACE, toInt(r.param("locationId")), r));
            case "/Hotel.svc/rest/get/HotelInformationJSON":
                return Reply.json(communityInformation(Catalog.TYPE_HOTEL, toInt(r.param("id")), r));
            default:
                return file(r);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tokens and users

    private static final class Session {
        final String device;
        /** null for an anonymous session. */
        final User user;
        boolean expired;

        Session(String device, User user) {
            this.device = device;
            this.user = user;
        }
    }

    private static final class User {
        String key;
        String email;
        String password;
        String name;
        int gender = 1;
        String birthday;
        /** Path of the user's photo, or null. */
        String image;
    }

    private boolean isExpired(Request r) {
        Session session = mSessions.get(r.token());
        return session != null && session.expired;
    }

    private String issueToken(String device, User user) {
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder(user == null ? "anon-" : "user-");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        mSessions.put(token.toString(), new Session(device, user));
        if (user == null) {
            mDeviceTokens.put(device, token.toString());
        }
        return token.toString();
    }

    /** The device's anonymous token, a new one if it has none or it has expired. */
    private String anonymousToken(String device) {
        String token = mDeviceTokens.get(device);
        Session session = token == null ? null : mSessions.get(token);
        return session == null || session.expired ? issueToken(device, null) : token;
    }

    private String device(Request r) {
        String device = r.param("anonymousIdentificator");
        return device != null ? device : r.info().path("DeviceUniqueId").asText("");
    }

    private ObjectNode initiateConnection(Request r) {
        Session session = mSessions.get(r.token());
        ObjectNode answer = success();
        if (session != null && !session.expired && session.user != null) {
            answer.put("Token", r.token());
            answer.set("Response", userData(session.user, r.base));
        } else {
            answer.put("Token", anonymousToken(device(r)));
            answer.set("Response", userData(null, r.base));
        }
        return answer;
    }

    /** A new token; a signed-in user whose token expired stays signed in. */
    private ObjectNode requestToken(Request r) {
        Session session = mSessions.get(r.token());
        User user = session == null ? null : session.user;
        return success().put("Token", issueToken(device(r), user));
    }

    private ObjectNode login(Request r) throws IOException {
        JsonNode login = parse(r.param("loginInfo"));
        if (login == null) {
            return failure("login_failed");
        }
        String device = login.path("AnonymousUserIdentifier").asText(device(r));
        int provider = login.path("Provider").asInt();
        User user;
        if (provider == 1) {
            String email = login.path("Email").asText("").trim();
            String password = login.path("Password").asText("");
            if (!EMAIL.matcher(email).matches()) {
                return failure("invalid_argument_email");
            }
            if (password.isEmpty()) {
                return failure("invalid_argument_password");
            }
            user = mUsers.get(emailKey(email));
            if (user == null) {
                return failure("login_failed");
            }
            if (!password.equals(user.password)) {
                return failure("invalid_argument_password");
            }
        } else if (provider == 2 || provider == 3) {
            String signInToken = login.path("Token").asText("");
            if (signInToken.isEmpty()) {
                return failure("login_failed");
            }
            String key = provider + ":" + signInToken;
            user = mUsers.get(key);
            if (user == null) {
                user = new User();
                user.key = key;
                mUsers.put(key, user);
            }
        } else {
            return failure("login_failed");
        }
        return success().put("Token", issueToken(device, user))
                .put("Response", JSON.writeValueAsString(userData(user, r.base)));
    }

    private ObjectNode register(Request r) {
        JsonNode profile = parse(r.param("profile"));
        String email = profile == null ? "" : profile.path("Email").asText("").trim();
        if (!EMAIL.matcher(email).matches()) {
            return failure("invalid_argument_email");
        }
        if (mUsers.containsKey(emailKey(email))) {
            return failure("email_registered");
        }
        User user = new User();
        user.key = emailKey(email);
        user.email = email;
        if (!applyProfile(user, profile)) {
            return failure("registration_failed");
        }
        user.password = newPassword();
        mUsers.put(user.key, user);
        return success();
    }

    private ObjectNode forgotPassword(Request r) {
        String email = String.valueOf(r.param("email")).trim();
        if (!EMAIL.matcher(email).matches()) {
            return failure("invalid_argument_email");
        }
        User user = mUsers.get(emailKey(email));
        if (user == null) {
            return failure("user_is_anonymous");
        }
        user.password = newPassword();
        return success();
    }

    private ObjectNode updateProfile(Request r) throws IOException {
        Session session = mSessions.get(r.token());
        if (session == null || session.user == null) {
            return failure("user_is_anonymous");
        }
        User user = session.user;
        JsonNode profile = parse(r.param("profile"));
        String email = profile == null ? "" : profile.path("Email").asText("").trim();
        if (!EMAIL.matcher(email).matches()) {
            return failure("invalid_argument_email");
        }
        if (user.key.startsWith("email:") && !user.key.equals(emailKey(email))) {
            if (mUsers.containsKey(emailKey(email))) {
                return failure("email_registered");
            }
            mUsers.remove(user.key);
            user.key = emailKey(email);
            mUsers.put(user.key, user);
        }
        user.email = email;
        if (!applyProfile(user, profile)) {
            return failure("invalid_argument_file");
        }
        return success().put("Response", JSON.writeValueAsString(userData(user, r.base)));
    }

    private ObjectNode logout(Request r) {
        Session session = mSessions.get(r.token());
        if (session != null && session.user != null) {
            mSessions.remove(r.token());
        }
        return success().put("Token", issueToken(device(r), null));
    }

    /** Name, gender, birthday and photo from a Register or UpdateProfile profile; false on a bad photo. */
    private boolean applyProfile(User user, JsonNode profile) {
        byte[] photo = null;
        if (profile.hasNonNull("File")) {
            photo = base64(profile.path("File").asText());
            if (photo == null) {
                return false;
            }
        }
        user.name = profile.hasNonNull("Name") ? profile.path("Name").asText() : null;
        user.gender = profile.path("Gender").asInt(1);
        user.birthday = profile.path("Birthday").asText(null);
        user.image = null;
        if (photo != null) {
            user.image = "/uploads/users/" + mNextUserPhotoId++ + ".jpg";
            mUploads.put(user.image, photo);
        }
        return true;
    }

    /** The UserData the app reads: Profile (absent for anonymous users) and Config. */
    private ObjectNode userData(User user, String base) {
        ObjectNode data = JSON.createObjectNode();
        if (user != null) {
            ObjectNode profile = data.putObject("Profile");
            profile.put("em", user.email);
            profile.put("nm", user.name);
            profile.put("bd", user.birthday);
            profile.put("ge", user.gender);
            profile.put("im", user.image == null ? null : base + user.image);
        }
        data.putObject("Config").put("nh", mCatalog.hotels.size());
        return data;
    }

    private static String emailKey(String email) {
        return "email:" + String.valueOf(email).trim().toLowerCase(Locale.ROOT);
    }

    private static String newPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Reviews, photos and community information

    private static final class Review {
        final int id;
        /** The author: a user, or else an anonymous device; seeded reviews have only a name. */
        final User user;
        final String device;
        final String seededName;
        String time;
        String text;
        double rating;

        Review(int id, User user, String device, String seededName) {
            this.id = id;
            this.user = user;
            this.device = device;
            this.seededName = seededName;
        }

        boolean isBy(User viewer, String viewerDevice) {
            return seededName == null
                    && (viewer != null ? user == viewer : user == null && device.equals(viewerDevice));
        }

        String author() {
            if (seededName != null) {
                return seededName;
            }
            if (user != null && user.name != null && !user.name.isEmpty()) {
                return user.name;
            }
            if (user != null && user.email != null && !user.email.isEmpty()) {
                return user.email;
            }
            return "anonymous";
        }
    }

    private void seedReviews(int type, List<JsonNode> items) {
        for (JsonNode item : items) {
            for (JsonNode seeded : item.path("reviews")) {
                Review review = new Review(mNextReviewId++, null, null, seeded.path("us").asText());
                review.time = seeded.path("dt").asText();
                review.text = seeded.path("rw").asText("");
                review.rating = seeded.path("rt").asDouble();
                reviews(type, item.path("id").asInt()).add(review);
            }
        }
    }

    private List<Review> reviews(int type, int id) {
        return mReviews.computeIfAbsent(Catalog.key(type, id), key -> new ArrayList<>());
    }

    /** {average rating of the rated reviews (0 = none), number of reviews}. */
    private double[] rating(int type, int id) {
        double sum = 0;
        int rated = 0;
        List<Review> reviews = reviews(type, id);
        for (Review review : reviews) {
            if (review.rating > 0) {
                sum += review.rating;
                rated++;
            }
        }
        return new double[] {rated == 0 ? 0 : Math.round(sum / rated * 10) / 10.0, reviews.size()};
    }

    /** Stores the records of one Publish; a user has one review per hotel or place, edited in place. */
    private ObjectNode publish(Request r) {
        int type = toInt(r.param("type"));
        JsonNode records = parse(r.param("records"));
        if (records == null || !records.isArray()) {
            return failure("invalid_argument_records");
        }
        for (JsonNode record : records) {
            if (mCatalog.target(type, record.path("Id").asInt()) == null) {
                return failure("invalid_argument_id");
            }
        }
        Session session = mSessions.get(r.token());
        User user = session == null ? null : session.user;
        String device = r.info().path("DeviceUniqueId").asText("");
        for (JsonNode record : records) {
            List<Review> reviews = reviews(type, record.path("Id").asInt());
            Review review = null;
            for (Review existing : reviews) {
                if (existing.isBy(user, device)) {
                    review = existing;
                }
            }
            if (review == null) {
                review = new Review(mNextReviewId++, user, device, null);
                review.text = "";
                reviews.add(review);
            }
            // A rating alone comes with an empty review, a comment alone with rating 0: each keeps the other part.
            String text = record.path("Review").asText("");
            double rating = record.path("Rating").asDouble();
            if (!text.isEmpty()) {
                review.text = text;
            }
            if (rating > 0) {
                review.rating = rating;
            }
            review.time = POST_TIME.format(Instant.now());
        }
        return success();
    }

    private ObjectNode uploadImage(Request r) {
        int type = toInt(r.param("type"));
        JsonNode record = parse(r.param("record"));
        if (record == null || mCatalog.target(type, record.path("Id").asInt()) == null) {
            return failure("invalid_argument_id");
        }
        byte[] photo = base64(record.path("File").asText(""));
        String name = record.path("FileName").asText("");
        if (photo == null || photo.length == 0 || !FILE_NAME.matcher(name).matches()) {
            return failure("invalid_argument_file");
        }
        int id = record.path("Id").asInt();
        String path = "/uploads/" + (type == Catalog.TYPE_HOTEL ? "hotels/" : "places/") + id + "/" + name;
        mUploads.put(path, photo);
        List<String> photos = mUploadedPhotos.computeIfAbsent(Catalog.key(type, id), key -> new ArrayList<>());
        if (!photos.contains(path)) {
            photos.add(path);
        }
        return success().put("Response", r.base + path);
    }

    /** HotelInformationJSON (type 1) and LocationInformationJSON (type 2). */
    private ObjectNode communityInformation(int type, int id, Request r) {
        ObjectNode answer = JSON.createObjectNode();
        answer.put("id", id);
        JsonNode target = mCatalog.target(type, id);
        if (target == null) {
            answer.putArray("rv");
            answer.putArray("im");
            return answer;
        }
        if (type == Catalog.TYPE_HOTEL) {
            answer.put("ph", target.path("ph").asText());
            answer.put("em", target.path("em").asText());
            answer.put("we", target.path("we").asText());
            answer.put("fa", target.path("addr").asText());
        } else {
            answer.put("sm", target.path("sm").asText());
        }
        double[] rating = rating(type, id);
        answer.put("rs", rating[0]);
        answer.put("rn", rating[1]);

        Session session = mSessions.get(r.token());
        User viewer = session == null ? null : session.user;
        String device = r.info().path("DeviceUniqueId").asText("");
        List<Review> reviews = new ArrayList<>(reviews(type, id));
        reviews.sort(Comparator.comparing((Review review) -> review.time).reversed());
        ArrayNode list = answer.putArray("rv");
        for (Review review : reviews) {
            list.addObject().put("id", review.id).put("us", review.author()).put("dt", review.time)
                    .put("rw", review.text).put("rt", review.rating);
            if (review.isBy(viewer, device)) {
                answer.putObject("us").put("id", review.id).put("rw", review.text).put("rt", review.rating);
            }
        }
        ArrayNode photos = answer.putArray("im");
        for (JsonNode photo : target.path("photos")) {
            photos.add(r.base + "/images/" + photo.asText());
        }
        for (String path : mUploadedPhotos.getOrDefault(Catalog.key(type, id), List.of())) {
            photos.add(r.base + path);
        }
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Places, hotels and search

    private ObjectNode place(JsonNode place, boolean withKind) {
        int id = place.path("id").asInt();
        double[] rating = rating(Catalog.TYPE_PLACE, id);
        ObjectNode json = JSON.createObjectNode().put("id", id).put("lt", place.path("lt").asDouble())
                .put("lg", place.path("lg").asDouble()).put("rs", rating[0]).put("rn", (int) rating[1])
                .put("nm", place.path("nm").asText()).put("lk", mCatalog.link(place));
        if (withKind) {
            int[] kind = mCatalog.kindOf(place);
            json.put("ty", kind[0]).put("sty", kind[1]);
        }
        return json;
    }

    private ObjectNode locationsByPosition(Request r) {
        double bottom = toDouble(r.param("latitudeBottom"));
        double left = toDouble(r.param("longitudeLeft"));
        double top = toDouble(r.param("latitudeTop"));
        double right = toDouble(r.param("longitudeRight"));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode cities = answer.putArray("Cities");
        ArrayNode layers = answer.putArray("Layer");
        ArrayNode transports = answer.putArray("Transport");
        for (JsonNode city : mCatalog.cities) {
            if (Catalog.inBox(city, bottom, left, top, right)) {
                cities.add(place(city, false));
            }
        }
        for (JsonNode layer : mCatalog.layers) {
            if (Catalog.inBox(layer, bottom, left, top, right)) {
                layers.add(place(layer, true));
            }
        }
        for (JsonNode transport : mCatalog.transports) {
            if (Catalog.inBox(transport, bottom, left, top, right)) {
                transports.add(place(transport, true));
            }
        }
        return answer;
    }

    /**
     * The hotels in the box counted per cell of a CLUSTER_GRID grid, each cluster at the mean
     * position of its hotels, and the city closest to the box's centre.
     */
    private ObjectNode clusters(Request r) {
        double bottom = toDouble(r.param("latitudeBottom"));
        double left = toDouble(r.param("longitudeLeft"));
        double top = toDouble(r.param("latitudeTop"));
        double right = toDouble(r.param("longitudeRight"));
        double height = Math.abs(top - bottom);
        double width = left <= right ? right - left : right - left + 360;
        Map<Integer, double[]> cells = new LinkedHashMap<>();
        for (JsonNode hotel : mCatalog.hotels) {
            if (Catalog.inBox(hotel, bottom, left, top, right)) {
                double latitude = hotel.path("lt").asDouble();
                double longitude = hotel.path("lg").asDouble();
                int row = Math.min(CLUSTER_GRID - 1,
                        (int) ((latitude - Math.min(bottom, top)) / height * CLUSTER_GRID));
                int column = Math.min(CLUSTER_GRID - 1,
                        (int) (((longitude - left) % 360 + 360) % 360 / width * CLUSTER_GRID));
                double[] cell = cells.computeIfAbsent(row * CLUSTER_GRID + column, key -> new double[3]);
                cell[0] += latitude;
                cell[1] += longitude;
                cell[2]++;
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode clusters = answer.putArray("Clusters");
        for (double[] cell : cells.values()) {
            clusters.addObject().put("lt", cell[0] / cell[2]).put("lg", cell[1] / cell[2]).put("c", (int) cell[2]);
        }
        if (!Double.isNaN(height + width)) {
            double centreLatitude = (bottom + top) / 2;
            double centreLongitude = ((left + width / 2 + 180) % 360 + 360) % 360 - 180;
            JsonNode closest = null;
            for (JsonNode city : mCatalog.cities) {
                if (closest == null || Catalog.distance(centreLatitude, centreLongitude, city.path("lt").asDouble(),
                        city.path("lg").asDouble()) < Catalog.distance(centreLatitude, centreLongitude,
                        closest.path("lt").asDouble(), closest.path("lg").asDouble())) {
                    closest = city;
                }
            }
            answer.set("ClosestCity", place(closest, false));
        }
        return answer;
    }

    /** A hotel as the search results carry it (the SOAP reply carries the same values by position). */
    private ObjectNode hotel(JsonNode hotel) {
        int id = hotel.path("id").asInt();
        JsonNode city = mCatalog.cityOf(Catalog.TYPE_HOTEL, id);
        JsonNode cheapest = mCatalog.cheapestOffer(hotel);
        double[] rating = rating(Catalog.TYPE_HOTEL, id);
        ObjectNode json = JSON.createObjectNode().put("id", id).put("nm", hotel.path("nm").asText())
                .put("cn", city.path("nm").asText()).put("cs", hotel.path("cs").asInt()).put("lk", mCatalog.link(hotel))
                .put("lt", hotel.path("lt").asDouble()).put("lg", hotel.path("lg").asDouble()).put("rs", rating[0])
                .put("dc", (int) Math.round(Catalog.distance(hotel, city))).put("cid", city.path("id").asInt())
                .put("rt", cheapest.path("rt").asDouble()).put("cr", cheapest.path("cr").asText())
                .put("rn", (int) rating[1]);
        ArrayNode providers = json.putArray("pr");
        for (JsonNode offer : hotel.path("offers")) {
            providers.addObject().put("id", offer.path("pid").asInt()).put("rt", offer.path("rt").asDouble())
                    .put("cr", offer.path("cr").asText());
        }
        return json;
    }

    /** Cities and places whose names hold the pattern, then at most hotelCount such hotels. */
    private ObjectNode locationsByPattern(Request r) {
        String pattern = String.valueOf(r.param("pattern")).trim().toLowerCase(Locale.ROOT);
        int hotelCount = toInt(r.param("hotelCount"));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode places = answer.putArray("Cities");
        ArrayNode hotels = answer.putArray("Hotels");
        ArrayNode currencies = answer.putArray("Currencies");
        if (!pattern.isEmpty()) {
            List<JsonNode> candidates = new ArrayList<>(mCatalog.cities);
            candidates.addAll(mCatalog.layers);
            candidates.addAll(mCatalog.transports);
            for (JsonNode place : candidates) {
                if (matches(place, pattern)) {
                    ObjectNode json = place(place, true);
                    List<JsonNode> cityHotels = mCatalog.cities.contains(place) ? mCatalog.hotelsOf(place) : List.of();
                    json.put("nh", cityHotels.size());
                    if (!cityHotels.isEmpty()) {
                        json.set("bs", bounds(place, cityHotels));
                    }
                    places.add(json);
                }
            }
            for (JsonNode hotel : mCatalog.hotels) {
                if (hotels.size() < hotelCount && matches(hotel, pattern)) {
                    hotels.add(hotel(hotel));
                }
            }
        }
        mCatalog.currencies.forEach((code, rate) -> currencies.addObject().put("cd", code).put("rt", rate));
        return answer;
    }

    private static boolean matches(JsonNode item, String pattern) {
        return item.path("nm").asText().toLowerCase(Locale.ROOT).contains(pattern);
    }

    /** The box around a city and its hotels, with a margin. */
    private static ObjectNode bounds(JsonNode city, List<JsonNode> hotels) {
        double top = city.path("lt").asDouble(), bottom = top, right = city.path("lg").asDouble(), left = right;
        for (JsonNode hotel : hotels) {
            top = Math.max(top, hotel.path("lt").asDouble());
            bottom = Math.min(bottom, hotel.path("lt").asDouble());
            right = Math.max(right, hotel.path("lg").asDouble());
            left = Math.min(left, hotel.path("lg").asDouble());
        }
        double margin = 0.01;
        return JSON.createObjectNode().put("t", round4(top + margin)).put("r", round4(right + margin))
                .put("b", round4(bottom - margin)).put("l", round4(left - margin));
    }

    /** HotelDetailsJSON: a bare array, one entry per provider that offers the hotel. */
    private ArrayNode hotelDetails(Request r) {
        ArrayNode answer = JSON.createArrayNode();
        JsonNode hotel = mCatalog.hotel(toInt(r.param("id")));
        if (hotel == null) {
            return answer;
        }
        int id = hotel.path("id").asInt();
        for (JsonNode offer : hotel.path("offers")) {
            JsonNode provider = mCatalog.providers.get(offer.path("pid").asInt());
            String site = provider.path("site").asText();
            double price = offer.path("rt").asDouble();
            String currency = offer.path("cr").asText();
            ObjectNode details = answer.addObject().put("id", id).put("nm", hotel.path("nm").asText())
                    .put("pid", provider.path("id").asInt()).put("rt", price)
                    .put("Logo", logoUrl(provider, r.base).replace("{0}", "mobile"))
                    .put("BUrl", site + "/book?hotel=" + id)
                    .put("CheckIn", hotel.path("checkIn").asText()).put("CheckOut", hotel.path("checkOut").asText())
                    .put("NumRoom", hotel.path("numRooms").asInt()).put("Addr", hotel.path("addr").asText())
                    .put("cr", currency);
            details.putObject("Url").put("ByName", site + "/hotel/" + slug(hotel.path("nm").asText()));
            details.putArray("Desc").addObject().put("Type", hotel.path("nm").asText())
                    .put("Desc", hotel.path("desc").asText());
            details.set("Cards", provider.path("cards").deepCopy());
            ArrayNode photos = details.putArray("Photos");
            for (JsonNode photo : hotel.path("photos")) {
                photos.add(r.base + "/images/" + photo.asText());
            }
            details.set("Facilities", facilities(hotel.path("facilities")));
            ArrayNode rooms = details.putArray("Rooms");
            for (JsonNode key : hotel.path("rooms")) {
                JsonNode room = mCatalog.roomTypes.get(key.asText());
                double lowest = Math.round(price * room.path("factor").asDouble() * 100) / 100.0;
                ObjectNode json = rooms.addObject().put("Id", rooms.size()).put("MinPrice", lowest)
                        .put("MaxPrice", Math.round(lowest * ROOM_PRICE_SPREAD * 100) / 100.0)
                        .put("Persons", room.path("Persons").asInt()).put("Currency", currency)
                        .put("Name", room.path("Name").asText()).put("Desc", room.path("Desc").asText());
                json.putArray("Photos").add(r.base + "/images/room.png");
                json.set("Facilities", facilities(room.path("Facilities")));
            }
        }
        return answer;
    }

    private ArrayNode facilities(JsonNode codes) {
        ArrayNode facilities = JSON.createArrayNode();
        for (JsonNode code : codes) {
            facilities.addObject().put("uid", code.asInt()).put("Name", mCatalog.facilities.get(code.asInt()));
        }
        return facilities;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String logoUrl(JsonNode provider, String base) {
        return base + "/logos/{0}/" + provider.path("logo").asText();
    }

    /** The SOAP HotelsByPosition call: hotels in the box, in the "$_$" format the app's parser reads. */
    private Reply soapHotelsByPosition(Request r) {
        Element call;
        Map<String, String> parameters = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.bodyText.getBytes(StandardCharsets.UTF_8)));
            call = (Element) document.getElementsByTagNameNS("*", "HotelsByPosition").item(0);
            for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    parameters.put(child.getLocalName(), child.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            return soapFault("Not a HotelsByPosition call: " + e);
        }
        mCultures.put(r.path, parameters.get("culture"));
        double bottom = toDouble(parameters.get("latitudeBottom"));
        double left = toDouble(parameters.get("longitudeLeft"));
        double top = toDouble(parameters.get("latitudeTop"));
        double right = toDouble(parameters.get("longitudeRight"));
        if (Double.isNaN(bottom) || Double.isNaN(left) || Double.isNaN(top) || Double.isNaN(right)) {
            return soapFault("The bounds are missing or not numbers");
        }

        StringBuilder values = new StringBuilder();
        value(values, mCatalog.currencies.size());
        value(values, 2);
        mCatalog.currencies.forEach((code, rate) -> {
            value(values, code);
            value(values, rate);
        });

        List<JsonNode> hotels = new ArrayList<>();
        for (JsonNode hotel : mCatalog.hotels) {
            if (Catalog.inBox(hotel, bottom, left, top, right)) {
                hotels.add(hotel);
            }
        }
        // Cheapest first: the app takes the first and last hotels as its lowest and highest prices.
        hotels.sort(Comparator.comparingDouble(hotel -> mCatalog.inDollars(
                mCatalog.cheapestOffer(hotel).path("rt").asDouble(), mCatalog.cheapestOffer(hotel).path("cr").asText())));
        Set<Integer> providerIds = new LinkedHashSet<>();
        value(values, hotels.size());
        value(values, 16);
        for (JsonNode hotel : hotels) {
            ObjectNode json = hotel(hotel);
            value(values, json.path("id").asInt());
            value(values, json.path("rt").asDouble());
            value(values, json.path("cr").asText());
            value(values, json.path("rn").asInt());
            value(values, json.path("rs").asDouble());
            value(values, json.path("cs").asInt());
            value(values, json.path("lt").asDouble());
            value(values, json.path("lg").asDouble());
            value(values, "");
            value(values, "");
            value(values, json.path("dc").asInt());
            value(values, json.path("pr").size());
            value(values, 5);
            for (JsonNode offer : json.path("pr")) {
                providerIds.add(offer.path("id").asInt());
                value(values, offer.path("id").asInt());
                value(values, offer.path("rt").asDouble());
                value(values, offer.path("cr").asText());
                value(values, "");
                value(values, "");
            }
            value(values, json.path("nm").asText());
            value(values, json.path("cn").asText());
            value(values, json.path("lk").asText());
            value(values, json.path("cid").asInt());
        }

        value(values, providerIds.size());
        value(values, 6);
        for (int id : providerIds) {
            JsonNode provider = mCatalog.providers.get(id);
            value(values, id);
            value(values, provider.path("nm").asText());
            value(values, provider.path("cl").asText());
            value(values, provider.path("gc").asText());
            value(values, provider.path("bc").asText());
            value(values, logoUrl(provider, r.base));
        }

        String namespace = call.getNamespaceURI() == null ? "" : " xmlns=\"" + call.getNamespaceURI() + "\"";
        String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<HotelsByPositionResponse" + namespace + "><HotelsByPositionResult>" + values
                + "</HotelsByPositionResult></HotelsByPositionResponse></s:Body></s:Envelope>";
        return new Reply(200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** Values go in as they are (no XML escaping), each followed by the separator. */
    private static void value(StringBuilder values, Object value) {
        values.append(value).append(SEPARATOR);
    }

    /**
     * A SOAP 1.1 fault with HTTP status 500. The app never parses it: HttpTransportSE throws an
     * IOException on any status other than 200, so the app's request gives no hotels.
     */
    private static Reply soapFault(String message) {
        String fault = "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><Fault>"
                + "<faultcode>Client</faultcode><faultstring>" + escapeHtml(message) + "</faultstring>"
                + "</Fault></Body></Envelope>";
        return new Reply(500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------------
    // Promotions, their pages and files

    /** The promotions nearest the position, nearest first. */
    private ObjectNode promotions(Request r) {
        double latitude = toDouble(r.param("latitude"));
        double longitude = toDouble(r.param("longitude"));
        List<JsonNode> nearest = new ArrayList<>(mCatalog.promotions);
        nearest.sort(Comparator.comparingDouble(promotion -> {
            JsonNode target = promotionTarget(promotion);
            return Catalog.distance(latitude, longitude, target.path("lt").asDouble(), target.path("lg").asDouble());
        }));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode promos = answer.putArray("Promos");
        for (JsonNode promotion : nearest.subList(0, Math.min(PROMOTION_COUNT, nearest.size()))) {
            promos.addObject().put("dt", promotion.path("dt").asText())
                    .put("ip", r.base + "/images/" + promotion.path("image").asText())
                    .put("lt", promotion.path("lt").asText())
                    .put("du", r.base + "/{0}/promo.aspx?platform={1}&id=" + promotion.path("id").asInt());
        }
        return answer;
    }

    private JsonNode promotionTarget(JsonNode promotion) {
        return promotion.has("hotel") ? mCatalog.hotel(promotion.path("hotel").asInt())
                : mCatalog.place(promotion.path("place").asInt());
    }

    /** A promotion's page: a button that opens its hotel or place in the app. */
    private Reply promotionPage(int id) {
        for (JsonNode promotion : mCatalog.promotions) {
            if (promotion.path("id").asInt() == id) {
                JsonNode target = promotionTarget(promotion);
                String call = (promotion.has("hotel") ? "loadHotel" : "loadLocation") + "('" + target.path("id").asInt()
                        + "_" + target.path("lt").asDouble() + "_" + target.path("lg").asDouble() + "')";
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>"
                        + escapeHtml(promotion.path("dt").asText()) + "</title></head><body>"
                        + "<h1>" + escapeHtml(promotion.path("dt").asText()) + "</h1>"
                        + "<img src=\"/images/" + promotion.path("image").asText() + "\" style=\"width:100%\">"
                        + "<p>" + escapeHtml(target.path("nm").asText()) + "</p>"
                        + "<button onclick=\"AndroidHandler." + call + "\">" + escapeHtml(promotion.path("lt").asText())
                        + "</button></body></html>";
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.notFound();
    }

    /** Images, provider logos ("{0}" in their URL is any one folder name), uploads and promotion pages. */
    private Reply file(Request r) throws IOException {
        String[] parts = r.path.split("/");
        if (PROMOTION_PAGE.matcher(r.path).matches()) {
            return promotionPage(toInt(r.param("id")));
        }
        if (mUploads.containsKey(r.path)) {
            return new Reply(200, "image/jpeg", mUploads.get(r.path));
        }
        String name = parts.length == 3 && parts[1].equals("images") ? parts[2]
                : parts.length == 4 && parts[1].equals("logos") ? parts[3] : null;
        if (name != null && FILE_NAME.matcher(name).matches() && Files.isRegularFile(mCatalog.images.resolve(name))) {
            return new Reply(200, "image/png", Files.readAllBytes(mCatalog.images.resolve(name)));
        }
        return Reply.notFound();
    }

    // ---------------------------------------------------------------------------------------------
    // Requests and replies

    private static final class Request {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        final String bodyText;
        /** The POST body as JSON, or null. */
        final JsonNode body;
        /** Scheme and host the client used, for the URLs the answers carry. */
        final String base;
        private JsonNode mInfo;

        Request(String method, String path, String rawQuery, String bodyText, String base) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.bodyText = bodyText;
            this.base = base;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            body = bodyText.isEmpty() ? null : parse(bodyText);
        }

        /** A query parameter, or a top-level field of the JSON body, as text. */
        String param(String name) {
            String value = query.get(name);
            if (value == null && body != null && body.hasNonNull(name)) {
                value = body.get(name).asText();
            }
            return value;
        }

        /** The info object every request carries (a JSON string in a parameter or body field). */
        JsonNode info() {
            if (mInfo == null) {
                JsonNode info = parse(param("info"));
                mInfo = info == null ? JSON.createObjectNode() : info;
            }
            return mInfo;
        }

        String token() {
            return info().path("State").path("token").asText(null);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonNode answer) throws IOException {
            return new Reply(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static ObjectNode success() {
        return JSON.createObjectNode().put("Success", true);
    }

    private static ObjectNode failure(String reason) {
        return JSON.createObjectNode().put("Success", false).put("Response", reason);
    }

    /** Parses JSON leniently (the app writes some strings raw); null when it is not JSON. */
    private static JsonNode parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.readTree(text);
        } catch (IOException e) {
            return null;
        }
    }

    /** The body in the charset its Content-Type names; without one UTF-8, or else ISO-8859-1. */
    private static String decode(byte[] bytes, String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
        if (at >= 0) {
            try {
                return new String(bytes, Charset.forName(contentType.substring(at + 8).split(";")[0].trim()));
            } catch (IllegalArgumentException e) {
                // an unknown charset: guess below
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] base64(String text) {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String text) {
        try {
            return Double.parseDouble(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round4(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
