package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the city guide's backend, which cannot be reached from here: a small HTTP server
 * (the JDK's com.sun.net.httpserver) that serves every endpoint the app calls under /api, XML in
 * the shapes of the app's model/server classes (root ZingApi) and the few JSON calls (beacon
 * notifications, device registration and preferences, user actions), plus a placeholder PNG for
 * each image path named in its data. Each answer is computed from the request and the data file
 * (stubs/data.json, or the file the system property {@value #DATA_PROPERTY} names); devices and
 * recorded views live in memory for the run.
 *
 * <p>The app names hosts under .example; {@link #start()} points the JVM's HTTP proxy
 * (http.proxyHost / http.proxyPort) at this server, so every such URL reaches it unchanged and is
 * routed on its path, whatever its host. Its HTTPS proxy (https.proxyHost / https.proxyPort) is a
 * tunnel that answers CONNECT, speaks TLS with a self-signed certificate for {@value #TLS_HOSTS}
 * (made once per JVM with the JDK's keytool, and trusted through javax.net.ssl.trustStore), and
 * hands the plain requests on to this server. Each request is logged on standard output.
 */
public final class Backend {

    /** System property: the data file to serve (default: stubs/data.json). */
    public static final String DATA_PROPERTY = "backend.data";
    /** System property: the port to listen on (default 0: a free port). */
    public static final String PORT_PROPERTY = "backend.port";
    /** The page size used when a request gives page but no pagesize (the app's PAGE_SIZE). */
    public static final int DEFAULT_PAGE_SIZE = 25;

    private static final String XML = "application/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern DEVICE = Pattern.compile("v2/devices/(\\d+)");
    private static final Pattern USER_ACTION = Pattern.compile("v2/useractions/(\\d+)/view");
    private static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.ENGLISH);
    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts",
        "https.proxyHost", "https.proxyPort"};
    /** The hosts the app reaches over HTTPS, as the certificate's subject alternative names. */
    public static final String TLS_HOSTS = "dns:app-server.example";
    /** System property set to the key store of the certificate, once it is made. */
    private static final String TLS_STORE_PROPERTY = "backend.tls.store";
    private static final String TLS_PASSWORD = "backend";

    /** A registered device, as a snapshot. */
    public static final class Device {
        private final int id;
        private final String uuid;
        private final List<Integer> preferences;
        private final boolean suspend;

        Device(int id, String uuid, List<Integer> preferences, boolean suspend) {
            this.id = id;
            this.uuid = uuid;
            this.preferences = Collections.unmodifiableList(new ArrayList<Integer>(preferences));
            this.suspend = suspend;
        }

        public int id() { return id; }
        public String uuid() { return uuid; }
        /** The preference ids stored for the device. */
        public List<Integer> preferences() { return preferences; }
        public boolean suspend() { return suspend; }

        @Override
        public String toString() {
            return "Device{id=" + id + ", uuid=" + uuid + ", preference=" + preferences + ", suspend=" + suspend + "}";
        }
    }

    /** A view recorded by POST v2/useractions/{id}/view/. */
    public static final class View {
        private final int deviceId;
        private final String uuid;
        private final String itemType;
        private final String source;
        private final String itemId;

        View(int deviceId, String uuid, String itemType, String source, String itemId) {
            this.deviceId = deviceId;
            this.uuid = uuid;
            this.itemType = itemType;
            this.source = source;
            this.itemId = itemId;
        }

        public int deviceId() { return deviceId; }
        public String uuid() { return uuid; }
        /** item_type of the body, e.g. "deal". */
        public String itemType() { return itemType; }
        /** source of the body, e.g. "notification". */
        public String source() { return source; }
        /** item_id of the body: the special's id, as sent. */
        public String itemId() { return itemId; }

        @Override
        public String toString() {
            return "View{device=" + deviceId + ", item_type=" + itemType + ", source=" + source + ", item_id=" + itemId + "}";
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final BackendData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final Map<String, String> savedProxy = new HashMap<String, String>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<View> views = new CopyOnWriteArrayList<View>();
    /** Device id to device; guarded by itself. */
    private final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();
    private final Gson gson = new Gson();
    private volatile boolean stopped;

    private Backend(BackendData data, HttpServer server, ExecutorService executor, ServerSocket tunnel, SSLContext tls) {
        this.data = data;
        this.server = server;
        this.executor = executor;
        this.tunnel = tunnel;
        this.tls = tls;
        for (BackendData.DeviceSeed d : data.devices) {
            devices.put(d.id, new Device(d.id, d.uuid,
                    d.preference != null ? d.preference : new ArrayList<Integer>(), false));
        }
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts a server on a free loopback port (or {@value #PORT_PROPERTY}) with the data file of
     * {@value #DATA_PROPERTY}, and points http.proxyHost / http.proxyPort at it (clearing
     * http.nonProxyHosts). Its threads are daemons.
     */
    public static Backend start() throws IOException {
        return start(dataFile());
    }

    /** As {@link #start()}, with the given data file. */
    public static Backend start(File dataFile) throws IOException {
        BackendData data = BackendData.load(dataFile);
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AtomicInteger n = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        final Backend backend = new Backend(data, server, executor,
                new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), tlsContext());
        server.createContext("/", backend::handle);
        executor.execute(backend::acceptTunnels);
        // The server's dispatcher thread takes the daemon status of the thread that starts it.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        backend.pointProxyHere();
        System.out.println("[backend] serving " + dataFile + " on 127.0.0.1:" + backend.port());
        return backend;
    }

    /** The data file named by {@value #DATA_PROPERTY}, else the shipped stubs/data.json. */
    public static File dataFile() {
        String name = System.getProperty(DATA_PROPERTY);
        if (name != null && !name.isEmpty()) {
            return new File(name);
        }
        File shipped = new File(System.getProperty("user.dir"), "stubs/data.json");
        if (shipped.isFile()) {
            return shipped;
        }
        // Fall back to the project holding the compiled class (target/test-classes/server/...).
        try {
            File dir = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/data.json");
                if (f.isFile()) return f;
            }
        } catch (Exception ignored) {
        }
        return shipped;
    }

    /** Stops the server and restores the proxy properties it set (if they still point here). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (Backend.class) {
            if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
                for (String key : PROXY_PROPERTIES) {
                    String old = savedProxy.get(key);
                    if (old == null) System.clearProperty(key);
                    else System.setProperty(key, old);
                }
            }
        }
        System.out.println("[backend] stopped");
    }

    private void pointProxyHere() {
        synchronized (Backend.class) {
            for (String key : PROXY_PROPERTIES) {
                savedProxy.put(key, System.getProperty(key));
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port()));
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tlsPort()));
        }
    }

    // ------------------------------------------------------------------ accessors

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the HTTPS proxy, the CONNECT tunnel. */
    public int tlsPort() {
        return tunnel.getLocalPort();
    }

    /** The data being served. */
    public BackendData data() {
        return data;
    }

    /** Every request so far, in order, as "METHOD URI" (the URI as sent, absolute through the proxy). */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** How many requests so far contain the given text in their "METHOD URI" line. */
    public int countRequests(String part) {
        int count = 0;
        for (String r : requests) if (r.contains(part)) count++;
        return count;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The devices registered so far (and those seeded by the data), with their stored preferences. */
    public List<Device> devices() {
        synchronized (devices) {
            return new ArrayList<Device>(devices.values());
        }
    }

    /** The device with the given id, or null. */
    public Device device(int id) {
        synchronized (devices) {
            return devices.get(id);
        }
    }

    /** The device registered with the given uuid, or null. */
    public Device deviceByUuid(String uuid) {
        synchronized (devices) {
            for (Device d : devices.values()) if (d.uuid.equals(uuid)) return d;
            return null;
        }
    }

    /** The views recorded so far. */
    public List<View> views() {
        return new ArrayList<View>(views);
    }

    // ------------------------------------------------------------------ TLS tunnel

    /**
     * The key store holding the self-signed certificate for {@value #TLS_HOSTS}, made with keytool
     * on the first call in this JVM; javax.net.ssl.trustStore then names it, so the app trusts it.
     */
    private static synchronized File keyStore() throws IOException {
        String made = System.getProperty(TLS_STORE_PROPERTY);
        if (made != null) return new File(made);
        File store = File.createTempFile("backend-tls", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-dname", "CN=backend", "-ext", "san=" + TLS_HOSTS,
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", TLS_PASSWORD)
                .inheritIO().start();
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(TLS_STORE_PROPERTY, store.getPath());
        return store;
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!stopped) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> serveTunnel(client));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** Answers one CONNECT, then ends TLS on the client's socket and hands the bytes on to the server. */
    private void serveTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) throw new IOException("tunnel closed before its request");
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) throw new IOException("not a CONNECT: " + head);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), port());
            executor.execute(() -> pipe(secure, plain));
            pipe(plain, secure);
        } catch (IOException e) {
            System.out.println("[backend] tunnel: " + e);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies one socket's input to the other's output until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            a.getInputStream().transferTo(b.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String line = method + " " + uri;
        requests.add(line);
        Answer answer;
        try {
            answer = route(method, uri, readBody(ex));
        } catch (HttpError e) {
            answer = text(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = text(500, "server error: " + e);
        }
        System.out.println("[backend] " + line + " -> " + answer.status);
        ex.getResponseHeaders().set("Content-Type", answer.type);
        try {
            ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(answer.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Answer route(String method, URI uri, String body) throws HttpError {
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());

        if (data.imagePaths.contains(uri.getRawPath())) {
            requireMethod(method, "GET");
            return new Answer(200, "image/png", Png.placeholder(uri.getRawPath()));
        }
        if (!path.startsWith("/api/")) {
            throw new HttpError(404, "no such path: " + path);
        }
        String p = path.substring("/api/".length());
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);

        Matcher m;
        if ((m = DEVICE.matcher(p)).matches()) {
            if ("GET".equals(method)) return getDevice(Integer.parseInt(m.group(1)), q);
            if ("PATCH".equals(method)) return patchDevice(Integer.parseInt(m.group(1)), q, body);
            throw new HttpError(405, method + " not allowed");
        }
        if ((m = USER_ACTION.matcher(p)).matches()) {
            requireMethod(method, "POST");
            return userActionView(Integer.parseInt(m.group(1)), q, body);
        }
        if (p.equals("v2/devices")) {
            requireMethod(method, "POST");
            return registerDevice(body);
        }
        requireMethod(method, "GET");
        switch (p) {
            case "places/categories/list": return placeCategories(q);
            case "places/cities/list": return cities();
            case "places/list": return placeList(q);
            case "places/get": return placeGet(q);
            case "events/types/list": return eventTypes();
            case "events/list": return eventList(q);
            case "events/get": return eventGet(q);
            case "profiles/categories/list": return categories(data.profile_categories, "EntertainerCategory");
            case "profiles/list": return simpleList(data.profiles, "Entertainer", q);
            case "profiles/get": return profileGet(q);
            case "rentals/categories/list": return categories(data.rental_categories, "RentalsCategory");
            case "rentals/list": return simpleList(data.rentals, "Rentals", q);
            case "rentals/get": return rentalGet(q);
            case "venues/categories/list": return categories(data.venue_categories, "VenueCategory");
            case "venues/list": return simpleList(data.venues, "Venue", q);
            case "venues/get": return venueGet(q);
            case "preferences": return preferences();
            case "v2/beacons/get_notification": return beaconNotification(q);
            default: throw new HttpError(404, "no such path: " + path);
        }
    }

    // ------------------------------------------------------------------ places

    private Answer placeCategories(Map<String, String> q) {
        String type = q.get("type");
        Xml x = new Xml().start("ZingApi");
        for (BackendData.Category c : data.place_categories) {
            if (type != null && !type.equalsIgnoreCase(c.type)) continue;
            x.start("PlaceCategory").attr("id", c.id).element("name", c.name).element("type", c.type).end();
        }
        return xml(x.end());
    }

    private Answer cities() {
        Xml x = new Xml().start("ZingApi");
        for (BackendData.City c : data.cities) {
            x.start("City").attr("id", c.id)
                    .element("name", c.name)
                    .element("is_active", c.is_active != null ? c.is_active : "True")
                    .element("short_name", c.short_name != null ? c.short_name : c.name)
                    .element("latitude", c.latitude)
                    .element("longitude", c.longitude)
                    .element("country", c.country)
                    .element("area", c.area)
                    .element("area2", c.area2)
                    .end();
        }
        return xml(x.end());
    }

    private Answer placeList(Map<String, String> q) throws HttpError {
        String type = q.get("type");
        Integer category = intParam(q, "category");
        Integer city = intParam(q, "city");
        String specialType = specialType(q.get("specials"));
        String text = q.get("q");
        double[] near = near(q.get("near"));
        Double maxDistance = doubleParam(q, "distance");

        List<BackendData.Listing> matches = new ArrayList<BackendData.Listing>();
        final Map<Integer, Double> distance = new HashMap<Integer, Double>();
        for (BackendData.Listing p : data.places) {
            if (type != null && !hasType(p, type)) continue;
            if (category != null && (p.categories == null || !p.categories.contains(category))) continue;
            if (city != null && (p.city_id == null || !p.city_id.equals(city))) continue;
            if (specialType != null && !hasSpecial(p, specialType)) continue;
            if (text != null && (p.name == null
                    || !p.name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT)))) continue;
            if (near != null) {
                if (p.latitude == null || p.longitude == null) continue;
                double d = miles(near[0], near[1], p.latitude, p.longitude);
                if (maxDistance != null && d > maxDistance) continue;
                distance.put(p.id, d);
            }
            matches.add(p);
        }
        if (near != null) {
            matches.sort(Comparator.comparingDouble(p -> distance.get(p.id)));
        }
        List<BackendData.Listing> page = page(matches, q);
        Xml x = new Xml().start("ZingApi").attr("total", page.size());
        for (BackendData.Listing p : page) {
            x.start("Place").attr("id", p.id);
            listingFields(x, p, false);
            if (near != null) x.element("distance", String.format(Locale.ROOT, "%.2f", distance.get(p.id)));
            x.end();
        }
        return xml(x.end());
    }

    private Answer placeGet(Map<String, String> q) throws HttpError {
        int id = requiredInt(q, "id");
        BackendData.Listing p = BackendData.byId(data.places, id);
        if (p == null) throw new HttpError(404, "no place " + id);
        Xml x = new Xml().start("ZingApi").start("Place").attr("id", p.id);
        listingFields(x, p, true);
        if (p.categories != null && !p.categories.isEmpty()) {
            x.start("categories");
            for (Integer cid : p.categories) {
                BackendData.Category c = BackendData.categoryById(data.place_categories, cid);
                if (c != null) x.start("PlaceCategory").attr("id", c.id).text(c.name).end();
            }
            x.end();
        }
        if (p.specials != null && !p.specials.isEmpty()) {
            x.start("today_specials");
            for (BackendData.Special s : p.specials) {
                x.start("PlaceSpecial").attr("id", s.id)
                        .element("spec_type", s.spec_type)
                        .start("place").attr("id", p.id).text(p.name).end()
                        .element("title", s.title)
                        .element("description", s.description);
                logo(x, "logo", s.logo);
                if (s.beacon != null) x.element("beacon", s.beacon.uuid);
                x.element("periodicity", s.periodicity)
                        .element("weekly", s.weekly)
                        .element("time_from", s.time_from)
                        .element("time_to", s.time_to)
                        .element("exp_date", s.exp_date)
                        .end();
            }
            x.end();
        }
        return xml(x.end().end());
    }

    private static boolean hasType(BackendData.Listing p, String type) {
        if (p.types == null) return false;
        for (String t : p.types) if (t.equalsIgnoreCase(type)) return true;
        return false;
    }

    private static boolean hasSpecial(BackendData.Listing p, String specType) {
        if (p.specials == null) return false;
        for (BackendData.Special s : p.specials) if (specType.equals(s.spec_type)) return true;
        return false;
    }

    /** The PlaceSpecial spec_type for a specials= value. */
    private static String specialType(String param) throws HttpError {
        if (param == null) return null;
        switch (param) {
            case "lunchdinner": return "Lunch / Dinner";
            case "happyhour": return "Happy Hour";
            case "dailydrink": return "Daily Drink";
            default: throw new HttpError(400, "unknown specials: " + param);
        }
    }

    private static double[] near(String param) throws HttpError {
        if (param == null) return null;
        String[] parts = param.split(",");
        try {
            if (parts.length == 2) {
                return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            }
        } catch (NumberFormatException ignored) {
        }
        throw new HttpError(400, "near must be lat,lon: " + param);
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ------------------------------------------------------------------ rentals, profiles, venues

    private Answer categories(List<BackendData.Category> list, String entry) {
        Xml x = new Xml().start("ZingApi");
        for (BackendData.Category c : list) {
            x.start(entry).attr("id", c.id).element("name", c.name).end();
        }
        return xml(x.end());
    }

    private Answer simpleList(List<BackendData.Listing> list, String entry, Map<String, String> q) throws HttpError {
        Integer category = intParam(q, "category");
        Integer city = intParam(q, "city");
        List<BackendData.Listing> matches = new ArrayList<BackendData.Listing>();
        for (BackendData.Listing l : list) {
            if (category != null && (l.categories == null || !l.categories.contains(category))) continue;
            if (city != null && (l.city_id == null || !l.city_id.equals(city))) continue;
            matches.add(l);
        }
        List<BackendData.Listing> page = page(matches, q);
        Xml x = new Xml().start("ZingApi").attr("total", page.size());
        for (BackendData.Listing l : page) {
            x.start(entry).attr("id", l.id);
            listingFields(x, l, false);
            x.end();
        }
        return xml(x.end());
    }

    private Answer rentalGet(Map<String, String> q) throws HttpError {
        int id = requiredInt(q, "id");
        BackendData.Listing r = BackendData.byId(data.rentals, id);
        if (r == null) throw new HttpError(404, "no rental " + id);
        Xml x = new Xml().start("ZingApi").start("Rentals").attr("id", r.id);
        listingFields(x, r, true);
        x.start("rental_pricing");
        if (r.pricing != null) {
            for (BackendData.Price pr : r.pricing) {
                x.start("RentalsPricing").element("name", pr.name).element("price", pr.price).end();
            }
        }
        x.end();
        return xml(x.end().end());
    }

    private Answer profileGet(Map<String, String> q) throws HttpError {
        int id = requiredInt(q, "id");
        BackendData.Listing e = BackendData.byId(data.profiles, id);
        if (e == null) throw new HttpError(404, "no profile " + id);
        Xml x = new Xml().start("ZingApi").start("Entertainer").attr("id", e.id);
        listingFields(x, e, true);
        x.start("pricing");
        if (e.pricing != null) {
            for (BackendData.Price pr : e.pricing) {
                x.start("EntertainerPricing").element("name", pr.name).element("price", pr.price).end();
            }
        }
        x.end().start("activity_time");
        if (e.times != null) {
            for (String t : e.times) x.start("EntertainerTime").element("name", t).end();
        }
        x.end().start("photo");
        if (e.photos != null) {
            for (BackendData.Photo ph : e.photos) {
                x.start("EntertainerPhoto").element("name", ph.name);
                logo(x, "logo", ph.logo);
                x.end();
            }
        }
        x.end();
        return xml(x.end().end());
    }

    private Answer venueGet(Map<String, String> q) throws HttpError {
        int id = requiredInt(q, "id");
        BackendData.Listing v = BackendData.byId(data.venues, id);
        if (v == null) throw new HttpError(404, "no venue " + id);
        Xml x = new Xml().start("ZingApi").start("Venue").attr("id", v.id);
        listingFields(x, v, true);
        return xml(x.end().end());
    }

    /**
     * The elements a place-like entry shares (Place in lists, BasePlaceDescr in details). The
     * city element holds the city's name, which the lists show under the address.
     */
    private void listingFields(Xml x, BackendData.Listing l, boolean detail) {
        BackendData.City city = data.city(l.city_id);
        x.element("name", l.name)
                .element("address", l.address)
                .element("address2", l.address2)
                .element("city", city != null ? city.name : null)
                .element("zip", l.zip);
        if (detail) x.element("state", l.state);
        x.element("phone", l.phone)
                .element("business_type", l.business_type)
                .element("is_deliver", l.is_deliver)
                .element("is_premium", l.is_premium)
                .element("latitude", l.latitude)
                .element("longitude", l.longitude);
        if (detail) {
            x.element("is_active", "True")
                    .element("website", l.website)
                    .element("description", l.description)
                    .element("schedule", l.schedule)
                    .element("menu", l.menu)
                    .element("video", l.video);
        } else {
            x.element("is_menu", l.menu != null && !l.menu.isEmpty() ? "True" : "False")
                    .element("is_events", hasEvents(l) ? "True" : "False");
        }
        logo(x, "logo", l.logo);
    }

    private boolean hasEvents(BackendData.Listing l) {
        for (BackendData.Event e : data.events) {
            if ((e.place_id != null && e.place_id == l.id && data.places.contains(l))
                    || (e.venue_id != null && e.venue_id == l.id && data.venues.contains(l))) return true;
        }
        return false;
    }

    private static void logo(Xml x, String name, BackendData.Logo logo) {
        if (logo == null) return;
        x.start(name)
                .image("thumbnail", logo.thumbnail)
                .image("round_thumb", logo.round_thumb)
                .image("fullsize", logo.fullsize)
                .end();
    }

    // ------------------------------------------------------------------ events

    private Answer eventTypes() {
        Xml x = new Xml().start("ZingApi");
        for (BackendData.EventType t : data.event_types) {
            x.start("EventType").attr("id", t.id).element("name", t.name).element("pos", t.pos).end();
        }
        return xml(x.end());
    }

    private Answer eventList(Map<String, String> q) throws HttpError {
        Integer etype = intParam(q, "etype");
        LocalDate date = null;
        String dateParam = q.get("date");
        if (dateParam != null) {
            try {
                date = LocalDate.parse(dateParam);
            } catch (DateTimeParseException e) {
                throw new HttpError(400, "date must be yyyy-MM-dd: " + dateParam);
            }
        }
        List<BackendData.Event> matches = new ArrayList<BackendData.Event>();
        for (BackendData.Event e : data.events) {
            if (etype != null && e.etype != etype) continue;
            if (date != null && !fallsOn(e.custom_date, date)) continue;
            matches.add(e);
        }
        List<BackendData.Event> page = page(matches, q);
        Xml x = new Xml().start("ZingApi").attr("total", page.size());
        for (BackendData.Event e : page) {
            x.start("Event").attr("id", e.id);
            eventWhere(x, e);
            BackendData.Listing place = eventPlace(e);
            BackendData.Listing venue = eventVenue(e);
            x.element("venue", venue != null ? venue.name : null)
                    .element("place", place != null ? place.name : null);
            logo(x, "flyer", e.flyer);
            x.element("custom_image", e.custom_image)
                    .element("custom_date", e.custom_date)
                    .element("time", e.time)
                    .element("genre", e.genre)
                    .end();
        }
        return xml(x.end());
    }

    private Answer eventGet(Map<String, String> q) throws HttpError {
        int id = requiredInt(q, "id");
        BackendData.Event e = data.event(id);
        if (e == null) throw new HttpError(404, "no event " + id);
        Xml x = new Xml().start("ZingApi").start("Event").attr("id", e.id);
        eventWhere(x, e);
        x.element("description", e.description)
                .element("custom_date", e.custom_date)
                .element("time", e.time)
                .element("genre", e.genre);
        BackendData.Listing venue = eventVenue(e);
        if (venue != null) x.start("venue").attr("id", venue.id).text(venue.name).end();
        BackendData.Listing place = eventPlace(e);
        if (place != null) x.start("place").attr("id", place.id).text(place.name).end();
        x.element("custom_image", e.custom_image);
        logo(x, "flyer", e.flyer);
        x.element("custom_description", e.custom_description);
        return xml(x.end().end());
    }

    /** name, address, city, phone and coordinates of an event, its own or its place's or venue's. */
    private void eventWhere(Xml x, BackendData.Event e) {
        BackendData.Listing host = eventPlace(e);
        if (host == null) host = eventVenue(e);
        Integer cityId = e.city_id != null ? e.city_id : host != null ? host.city_id : null;
        BackendData.City city = data.city(cityId);
        x.element("name", e.name)
                .element("address", e.address != null ? e.address : host != null ? host.address : null)
                .element("city", city != null ? city.name : null)
                .element("phone", e.phone != null ? e.phone : host != null ? host.phone : null)
                .element("latitude", e.latitude != null ? e.latitude : host != null ? host.latitude : null)
                .element("longitude", e.longitude != null ? e.longitude : host != null ? host.longitude : null);
    }

    private BackendData.Listing eventPlace(BackendData.Event e) {
        return e.place_id == null ? null : BackendData.byId(data.places, e.place_id);
    }

    private BackendData.Listing eventVenue(BackendData.Event e) {
        return e.venue_id == null ? null : BackendData.byId(data.venues, e.venue_id);
    }

    /**
     * Whether an event's custom_date falls on the date, as the app reads custom_date: MM/dd/yyyy,
     * "Everyday", or "Every" followed by one or more full English day names.
     */
    static boolean fallsOn(String customDate, LocalDate date) {
        if (customDate == null) return false;
        String s = customDate.trim();
        if (s.startsWith("Everyday")) return true;
        if (s.startsWith("Every")) {
            String lower = s.toLowerCase(Locale.ROOT);
            for (DayOfWeek d : DayOfWeek.values()) {
                if (d == date.getDayOfWeek() && lower.contains(d.name().toLowerCase(Locale.ROOT))) return true;
            }
            return false;
        }
        try {
            return LocalDate.parse(s, EVENT_DATE).equals(date);
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ preferences and beacons

    private Answer preferences() {
        Xml x = new Xml().start("ZingApi");
        for (BackendData.Preference p : data.preferences) {
            x.start("Preference").attr("id", p.id).element("name", p.name).end();
        }
        return xml(x.end());
    }

    private Answer beaconNotification(Map<String, String> q) throws HttpError {
        String beacon = q.get("beacon");
        if (beacon == null || beacon.isEmpty()) throw new HttpError(400, "beacon is required");
        String major = q.get("major");
        String minor = q.get("minor");
        JsonObject out = new JsonObject();
        for (BackendData.Listing p : data.places) {
            if (p.specials == null) continue;
            for (BackendData.Special s : p.specials) {
                BackendData.Beacon b = s.beacon;
                if (b != null && b.uuid != null && b.uuid.trim().equalsIgnoreCase(beacon.trim())
                        && sameNumber(b.major, major) && sameNumber(b.minor, minor)) {
                    out.addProperty("notification", true);
                    out.addProperty("message", s.title);
                    out.addProperty("place_id", p.id);
                    out.addProperty("deal_id", s.id);
                    return json(200, out);
                }
            }
        }
        out.addProperty("notification", false);
        return json(200, out);
    }

    private static boolean sameNumber(String a, String b) {
        if (a == null || b == null) return a == null && b == null;
        try {
            return Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return a.trim().equals(b.trim());
        }
    }

    // ------------------------------------------------------------------ devices and user actions

    private Answer registerDevice(String body) throws HttpError {
        JsonObject in = jsonBody(body);
        String uuid = in.has("uuid") && in.get("uuid").isJsonPrimitive() ? in.get("uuid").getAsString() : null;
        if (uuid == null || uuid.trim().isEmpty()) throw new HttpError(400, "uuid is required");
        synchronized (devices) {
            for (Device d : devices.values()) {
                if (d.uuid.equals(uuid)) return json(200, deviceJson(d));
            }
            int id = 1;
            for (Integer known : devices.keySet()) id = Math.max(id, known + 1);
            Device d = new Device(id, uuid, data.new_device_preferences, false);
            devices.put(id, d);
            return json(201, deviceJson(d));
        }
    }

    private Answer getDevice(int id, Map<String, String> q) throws HttpError {
        return json(200, deviceJson(knownDevice(id, q)));
    }

    private Answer patchDevice(int id, Map<String, String> q, String body) throws HttpError {
        Device d = knownDevice(id, q);
        JsonObject in = jsonBody(body);
        List<Integer> prefs = d.preferences;
        boolean suspend = d.suspend;
        if (in.has("preference")) {
            if (!in.get("preference").isJsonArray()) throw new HttpError(400, "preference must be a list");
            prefs = new ArrayList<Integer>();
            for (JsonElement e : in.getAsJsonArray("preference")) {
                int pid;
                try {
                    pid = e.getAsInt();
                } catch (RuntimeException ex) {
                    throw new HttpError(400, "preference ids must be numbers: " + e);
                }
                if (!knownPreference(pid)) throw new HttpError(400, "no preference " + pid);
                if (!prefs.contains(pid)) prefs.add(pid);
            }
        }
        if (in.has("suspend")) {
            try {
                suspend = in.get("suspend").getAsBoolean();
            } catch (RuntimeException ex) {
                throw new HttpError(400, "suspend must be true or false");
            }
        }
        Device updated = new Device(d.id, d.uuid, prefs, suspend);
        synchronized (devices) {
            devices.put(d.id, updated);
        }
        return json(200, deviceJson(updated));
    }

    private Answer userActionView(int id, Map<String, String> q, String body) throws HttpError {
        Device d = knownDevice(id, q);
        JsonObject in = jsonBody(body);
        views.add(new View(d.id, d.uuid, string(in, "item_type"), string(in, "source"), string(in, "item_id")));
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return json(200, out);
    }

    /** The device with this id whose uuid is the uuid parameter, else 404. */
    private Device knownDevice(int id, Map<String, String> q) throws HttpError {
        String uuid = q.get("uuid");
        synchronized (devices) {
            Device d = devices.get(id);
            if (d == null || uuid == null || !d.uuid.equals(uuid)) {
                throw new HttpError(404, "no device " + id + " with uuid " + uuid);
            }
            return d;
        }
    }

    private boolean knownPreference(int id) {
        for (BackendData.Preference p : data.preferences) if (p.id == id) return true;
        return false;
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("uuid", d.uuid);
        JsonArray prefs = new JsonArray();
        for (Integer p : d.preferences) prefs.add(p);
        o.add("preference", prefs);
        o.addProperty("suspend", d.suspend);
        return o;
    }

    private static JsonObject jsonBody(String body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new HttpError(400, "body must be a JSON object");
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ------------------------------------------------------------------ helpers

    /** Slices by page (from 1) and pagesize; without either, all matches. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) throws HttpError {
        Integer page = intParam(q, "page");
        Integer size = intParam(q, "pagesize");
        if (page == null && size == null) return all;
        int p = page == null ? 1 : page;
        int s = size == null ? DEFAULT_PAGE_SIZE : size;
        if (p < 1 || s < 1) throw new HttpError(400, "page and pagesize must be positive");
        long from = (long) (p - 1) * s;
        if (from >= all.size()) return new ArrayList<T>();
        return all.subList((int) from, (int) Math.min(all.size(), from + s));
    }

    private static Integer intParam(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number: " + v);
        }
    }

    private static int requiredInt(Map<String, String> q, String name) throws HttpError {
        Integer v = intParam(q, name);
        if (v == null) throw new HttpError(400, name + " is required");
        return v;
    }

    private static Double doubleParam(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return null;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number: " + v);
        }
    }

    private static void requireMethod(String method, String allowed) throws HttpError {
        if (!allowed.equals(method)) throw new HttpError(405, method + " not allowed");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!q.containsKey(k)) q.put(k, v);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Answer xml(Xml x) {
        return new Answer(200, XML, x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Answer json(int status, JsonElement e) {
        return new Answer(status, JSON, gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain; charset=utf-8", (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the stand-in on its own until killed (port from {@value #PORT_PROPERTY}). */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? new File(args[0]) : dataFile());
        System.out.println("[backend] proxy: http://127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }
}
