// Stand-in for the game's TCP servers, written for this project (../shared/servers.md §2): the bigRpg2
// game server on 203.0.113.10 (4110 login keys, IMEI and audit logs; 4113 player trade; 4125 ban;
// 4126 cloud-save upload; 4221 battle rooms; 4222 exchange stock; 4225 character info) and the studio's
// save-error report on studio.example:4999. It listens on 127.0.0.1 only, speaks YoClient's framing
// (one writeUTF string a message, fields split by '!', "k" keep-alive) and keeps what it learns in a
// state folder, so a restart keeps it. HttpStandIn beside it stands in for the HTTP hosts.
// Checks stay in force: keys, ban, IMEI lock and version gate are answered from the state as it is, and
// the wallet is never credited except through setWalletBalance, which only a test calls.
// Run: main [stateDir [httpPort]]; the client is pointed here with -Dyo.server=127.0.0.1:<httpPort>.
package standin.server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class ServerStandIn {
    public static final int[] PORTS = {4110, 4113, 4125, 4126, 4221, 4222, 4225, 4999};
    public static final int DEFAULT_STOCK = 9997960; // the stock at which the client's prices equal its 1000 fallback
    public static final int DEFAULT_MIN_VERSION = 1;

    static File dir;
    static final List<ServerSocket> listeners = new ArrayList<>();
    static final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    static final Map<String, Properties> tables = new HashMap<>();
    static final Map<Integer, Room> rooms = new HashMap<>();     // 4221 battle rooms by id
    static final Map<Integer, Conn[]> trades = new HashMap<>();  // 4113 trade rooms by id: {host, guest}
    static final Random random = new Random();
    static ScheduledExecutorService keepAlive;
    static com.sun.net.httpserver.HttpServer http;

    public static void main(String[] args) throws Exception {
        File state = new File(args.length > 0 ? args[0] : "target/server-state");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(state, port);
        Runtime.getRuntime().addShutdownHook(new Thread(ServerStandIn::stop));
        System.out.println("stand-ins on 127.0.0.1: TCP " + Arrays.toString(PORTS) + ", HTTP " + port
                + "; state in " + state.getAbsolutePath() + "; run the client with -Dyo.server=127.0.0.1:" + port);
        new CountDownLatch(1).await();
    }

    /** The loopback address to listen on: the host of the yo.server setting, else 127.0.0.1. */
    static InetAddress address() throws IOException {
        String setting = System.getProperty("yo.server");
        return setting == null || setting.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(setting.split(":")[0]);
    }

    /** Starts the TCP stand-in and the HTTP stand-in on port 8080. */
    public static void start(File stateDir) throws IOException { start(stateDir, 8080); }

    public static synchronized void start(File stateDir, int httpPort) throws IOException {
        stop();
        dir = stateDir;
        dir.mkdirs();
        try {
            for (int port : PORTS) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(address(), port));
                listeners.add(ss);
                daemon(() -> { while (!ss.isClosed()) try { Socket s = ss.accept(); daemon(() -> serve(port, s)); } catch (IOException e) { } });
            }
            http = HttpStandIn.start(httpPort);
        } catch (IOException e) { stop(); throw e; }
        keepAlive = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        keepAlive.scheduleAtFixedRate(() -> { for (Conn c : conns) if (c.port == 4113 || c.port == 4221 || c.port == 4222) c.send("k"); },
                20, 20, TimeUnit.SECONDS);
    }

    public static synchronized void stop() {
        if (keepAlive != null) keepAlive.shutdownNow();
        if (http != null) http.stop(0);
        for (ServerSocket ss : listeners) try { ss.close(); } catch (IOException e) { }
        for (Conn c : conns) c.close();
        listeners.clear(); conns.clear(); tables.clear(); rooms.clear(); trades.clear();
        keepAlive = null; http = null;
    }

    // ---- what a test may set or read (operator actions; the client never reaches these) ----
    public static synchronized void setWalletBalance(String account, int n) { put("wallet", account, "" + n); }
    public static synchronized int getWalletBalance(String account) { return num("wallet", account, 0); }
    public static synchronized void setKey(String account, int key) { put("keys", account, "" + key); }
    public static synchronized int getKey(String account) { return num("keys", account, 0); }
    public static synchronized void lockImei(String imei) { put("imei-lock", imei, "1"); }
    public static synchronized void setMinVersion(String project, int versionCode) { put("version", project, "" + versionCode); }
    public static synchronized int getMinVersion(String project) { return num("version", project, DEFAULT_MIN_VERSION); }
    public static synchronized int getStock(String itemKey) { return num("stock", itemKey, DEFAULT_STOCK); }
    public static synchronized String getSave(String account, String fileName) { return read(saveFile(account, fileName)); }
    public static synchronized String getCharJson(String account) { return read(new File(dir, "chars/" + enc(account) + ".json")); }
    public static synchronized List<String> getLog(String name) {
        String s = read(new File(dir, name + ".log"));
        return s == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split("\n")));
    }

    // ---- wallet (HttpStandIn): GY answers the balance; RY spends only what a test gave; nothing credits ----
    static synchronized String wallet(String option, String account, String amount) {
        int balance = num("wallet", account, 0);
        if ("GY".equals(option)) return "" + balance;
        if ("RY".equals(option)) {
            try {
                int n = Integer.parseInt(amount.trim());
                if (n > 0 && n <= balance) { put("wallet", account, "" + (balance - n)); return "" + (balance - n); }
            } catch (RuntimeException e) { }
        }
        return "false";
    }

    // ---- connections ----
    static final class Conn {
        final Socket socket; final int port; DataOutputStream out;
        Room room; int ctrl = -1; boolean ready;   // 4221
        Integer trade; boolean locked;             // 4113
        String name, acct;
        Conn(Socket s, int p) throws IOException { socket = s; port = p; out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream())); }
        synchronized void send(String m) { try { out.writeUTF(m); out.flush(); } catch (IOException e) { close(); } }
        void close() { try { socket.close(); } catch (IOException e) { } }
    }

    static void serve(int port, Socket s) {
        Conn c = null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            c = new Conn(s, port);
            conns.add(c);
            while (true) {
                String m = in.readUTF();
                if (m.equals("k")) continue; // the client's echo of our keep-alive
                synchronized (ServerStandIn.class) {
                    try { handle(c, m); } catch (RuntimeException e) { System.err.println("stand-in " + port + ": bad message " + m + ": " + e); }
                }
            }
        } catch (IOException eof) {
        } finally {
            if (c != null) { conns.remove(c); synchronized (ServerStandIn.class) { leaveRoom(c); leaveTrade(c); } }
            try { s.close(); } catch (IOException e) { }
        }
    }

    static void handle(Conn c, String m) {
        String[] f = m.split("!", -1);
        switch (c.port) {
            case 4110: // keys, IMEI, audit logs
                switch (f[0]) {
                    case "a": c.send("" + num("keys", f[1], 0)); break;
                    case "e": { int k = num("keys", f[1], 0); if (k != -2 && k != -3) put("keys", f[1], "" + Integer.parseInt(f[2])); break; } // a ban stays
                    case "s": log("imei", m); c.send("0"); break;
                    case "t": c.send(get("imei-lock", f[1]) != null ? "1" : "0"); break;
                    default: log("audit", m);
                }
                break;
            case 4125: log("audit", "ban " + m); put("keys", f[0], "-2"); break;
            case 4126: { String[] g = m.split("!", 3); write(saveFile(g[0], g[1]), g.length > 2 ? g[2] : ""); break; }
            case 4999: log("save-errors", m); break;
            case 4222:
                if (f[0].equals("a")) c.send("a!" + f[1] + "!" + num("stock", f[1], DEFAULT_STOCK));
                else if (f[0].equals("d")) put("stock", f[1], "" + (num("stock", f[1], DEFAULT_STOCK) + Integer.parseInt(f[2])));
                break;
            case 4225:
                if (f[0].equals("c")) write(new File(dir, "chars/" + enc(f[1]) + ".json"), m.split("!", 3)[2]);
                else if (f[0].equals("d")) put("levels", f[1], "" + Integer.parseInt(f[2]));
                else if (f[0].equals("e")) playersInRange(c, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                break;
            case 4221: battle(c, f, m); break;
            case 4113: trade(c, f, m); break;
        }
    }

    /** 4225 e!min!max: accounts with a stored character whose level is in range; padded so the client's 10-char minimum holds. */
    static void playersInRange(Conn c, int min, int max) {
        StringBuilder r = new StringBuilder("players");
        File[] files = new File(dir, "chars").listFiles();
        int n = 0;
        for (File file : files == null ? new File[0] : files) {
            String acct = dec(file.getName().replaceAll("\\.json$", ""));
            int lv = num("levels", acct, -1);
            if (lv < 0) { Matcher mt = Pattern.compile("\"lv\"\\s*[:;]\\s*(\\d+)").matcher(read(file)); if (mt.find()) lv = Integer.parseInt(mt.group(1)); }
            if (lv >= min && lv <= max && n++ < 7) r.append('!').append(acct).append(".html");
        }
        c.send(n == 0 ? "players!null" : r.toString());
    }

    // ---- 4221 battle rooms ----
    static final class Room { int id, area, stage; boolean started; final List<Conn> members = new ArrayList<>(); }

    static void battle(Conn c, String[] f, String m) {
        String cmd = f[0];
        if (cmd.equals("a1") || cmd.equals("b1")) {
            leaveRoom(c);
            int id = Integer.parseInt(cmd.equals("a1") ? f[3] : f[1]);
            Room r = rooms.get(id);
            if (r == null) {
                if (cmd.equals("b1")) { c.send("d1"); return; }
                r = new Room();
                r.id = id >= 1 && id <= 99999 ? id : freeId(rooms.keySet());
                r.area = Integer.parseInt(f[1]); r.stage = Integer.parseInt(f[2]);
                rooms.put(r.id, r);
            }
            if (r.started) { c.send("f1"); return; }
            if (r.members.size() >= 8) { c.send("g1"); return; }
            r.members.add(c); c.room = r; c.ctrl = -1; c.ready = false;
            c.send("c1!" + r.area + "!" + r.stage + "!" + r.id);
            return;
        }
        Room r = c.room;
        if (r == null) return; // stray connections that are in no room are ignored
        if (cmd.equals("q")) {
            if (c.ctrl >= 0) return;
            c.acct = f[1];
            int ctrl = 1;
            for (boolean taken = true; taken; ctrl++) { taken = false; for (Conn o : r.members) if (o.ctrl == ctrl) taken = true; }
            c.ctrl = ctrl - 1;
            c.send("p!" + c.ctrl);
            StringJoiner list = new StringJoiner(",");
            for (Conn o : r.members) if (o != c && o.ctrl >= 0) list.add(o.ctrl + "-" + o.acct + "-" + (o.ready ? "t" : "x"));
            if (list.length() > 0) c.send("r!" + list);
            for (Conn o : r.members) if (o != c && o.ctrl >= 0) o.send("q!" + c.ctrl + "," + c.acct);
            return;
        }
        if (c.ctrl < 0) return;
        switch (cmd) {
            case "a": c.ready = true; toRoom(r, null, "a!" + c.ctrl); break;    // the sender too
            case "d": r.started = true; toRoom(r, null, "d"); break;            // everyone, sender included
            case "e": r.started = false; for (Conn o : r.members) o.ready = false; toRoom(r, c, "e"); break;
            case "f": case "h": case "i": case "j": case "s": case "l": case "o":
                toRoom(r, c, cmd + "!" + c.ctrl + (m.length() > cmd.length() ? "," + m.substring(cmd.length() + 1).replace('!', ',') : ""));
                break;
        }
    }

    static void toRoom(Room r, Conn except, String m) { for (Conn o : r.members) if (o != except && o.ctrl >= 0) o.send(m); }

    static void leaveRoom(Conn c) {
        Room r = c.room;
        if (r == null) return;
        r.members.remove(c);
        if (c.ctrl >= 0) toRoom(r, null, "c!" + c.ctrl);
        if (r.members.isEmpty()) rooms.remove(r.id);
        c.room = null; c.ctrl = -1; c.ready = false;
    }

    // ---- 4113 player trade ----
    static void trade(Conn c, String[] f, String m) {
        String cmd = f[0];
        if (cmd.equals("b") || cmd.equals("p")) {
            leaveTrade(c);
            int id = cmd.equals("b") ? freeId(trades.keySet()) : Integer.parseInt(f[1]);
            if (trades.containsKey(id)) { c.send("q"); return; }
            c.name = f[f.length - 2]; c.acct = f[f.length - 1]; c.trade = id; c.locked = false;
            trades.put(id, new Conn[] {c, null});
            c.send("e!" + id);
            return;
        }
        if (cmd.equals("f")) {
            leaveTrade(c);
            Conn[] t = trades.get(Integer.parseInt(f[1]));
            if (t == null) { c.send("g"); return; }
            if (t[1] != null) { c.send("h"); return; }
            c.name = f[2]; c.acct = f[3]; c.trade = Integer.parseInt(f[1]); c.locked = false;
            t[1] = c;
            c.send("i!" + t[0].name + "!" + t[0].acct);
            t[0].send("j!" + c.name + "!" + c.acct);
            if (t[0].locked) c.send("o");
            return;
        }
        Conn[] t = c.trade == null ? null : trades.get(c.trade);
        if (t == null) return;
        Conn other = t[0] == c ? t[1] : t[0];
        switch (cmd) {
            case "a": if (other != null) other.send(m); break;
            case "d":
                c.locked = true;
                if (other != null && other.locked) { c.locked = other.locked = false; c.send("d"); other.send("d"); }
                else if (other != null) other.send("o");
                break;
            case "r": c.send("r"); if (other != null) other.send("r"); break;
            case "l":
                c.locked = false;
                if (other != null) { other.locked = false; other.send("l"); other.send("n"); }
                c.send("n");
                break;
        }
    }

    static void leaveTrade(Conn c) {
        Conn[] t = c.trade == null ? null : trades.get(c.trade);
        c.trade = null; c.locked = false;
        if (t == null) return;
        if (t[0] == c) { trades.values().remove(t); if (t[1] != null) { t[1].trade = null; t[1].send("c"); } }
        else if (t[1] == c) { t[1] = null; t[0].locked = false; t[0].send("c"); }
    }

    static int freeId(Set<Integer> used) { int id; do id = 1 + random.nextInt(99999); while (used.contains(id)); return id; }

    // ---- state folder: small tables as .properties, saves and characters as files, logs appended ----
    static Properties table(String name) {
        return tables.computeIfAbsent(name, n -> {
            Properties p = new Properties();
            File file = new File(dir, n + ".properties");
            if (file.exists()) try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) { p.load(r); }
                catch (IOException e) { throw new UncheckedIOException(e); }
            return p;
        });
    }
    static String get(String t, String key) { return table(t).getProperty(key); }
    static int num(String t, String key, int dflt) { String v = get(t, key); return v == null ? dflt : Integer.parseInt(v); }
    static void put(String t, String key, String value) {
        Properties p = table(t);
        p.setProperty(key, value);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, t + ".properties")), StandardCharsets.UTF_8)) { p.store(w, null); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static void log(String name, String line) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".log"), true), StandardCharsets.UTF_8)) {
            w.write(stamp + " " + line.replace("\n", "\\n") + "\n");
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static File saveFile(String account, String fileName) { return new File(dir, "saves/" + enc(account) + "/" + enc(fileName)); }
    static String read(File f) {
        try { return f.isFile() ? Files.readString(f.toPath(), StandardCharsets.UTF_8) : null; } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static void write(File f, String s) {
        f.getParentFile().mkdirs();
        try { Files.writeString(f.toPath(), s, StandardCharsets.UTF_8); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace(".", "%2E").replace("*", "%2A"); }
    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static void daemon(Runnable r) { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); t.start(); }
}
