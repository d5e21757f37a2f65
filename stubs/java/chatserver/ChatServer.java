// Stands in for the real chat server: a small local server for the client's protocol (README,
// "Protocol"); not part of the MIDlet.
package chatserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat server stand-in. Listens on 127.0.0.1:6595, starts from a seed file and keeps what
 * clients change in memory.
 *
 * <pre>
 *   java -cp target/classes chatserver.ChatServer [seedfile]     (default stubs/seed.txt)
 *
 *   ChatServer server = new ChatServer("stubs/seed.txt");
 *   server.start();   // returns once the port is bound
 *   ...
 *   server.stop();    // closes every connection; the port can be bound again at once
 * </pre>
 *
 * All state is guarded by this object's lock; each connection is a ClientSession on its own
 * thread.
 */
public final class ChatServer {
    public static final int PORT = 6595;
    /** Every address on the wire is username@DOMAIN. */
    public static final String DOMAIN = "messenger.example";

    private final String seedPath;
    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<ClientSession> sessions = ConcurrentHashMap.newKeySet();

    /** By lower-case username. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** {name, dialling code} in seed order. */
    final List<String[]> countries = new ArrayList<>();
    /** The category lists (news, gateways, rooms) and what their items open. */
    final Categories categories = new Categories(this);
    /** Who is in which chat room and group chat. */
    final Rooms rooms = new Rooms(this);
    /** Codes most recently chosen by clients, newest first, at most 3. */
    final LinkedList<String> recentCountries = new LinkedList<>();
    /** Logged-in session by lower-case username. */
    final Map<String, ClientSession> online = new HashMap<>();
    final Pictures pictures = new Pictures();
    final Transfers transfers = new Transfers(this);
    final Credits credits = new Credits();
    /** The splash, emoticon sets, icon set and skin pushed to clients. */
    Assets assets = new Assets();
    private long nextChatId = 1001;

    public ChatServer(String seedPath) {
        this(seedPath, PORT);
    }

    public ChatServer(String seedPath, int port) {
        this.seedPath = seedPath;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer(args.length > 0 ? args[0] : "stubs/seed.txt");
        server.start();
        System.out.println("chat server stand-in listening on 127.0.0.1:" + server.port
                + "; press Enter to stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        if (console.readLine() == null) {
            // no console (started in the background): run until killed
            Thread.currentThread().join();
        }
        server.stop();
    }

    /**
     * Loads the seed and binds the port; connections are accepted on a background thread.
     */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        loadSeed();
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = socket;
        acceptThread = new Thread(this::acceptLoop, "chatserver-accept");
        acceptThread.start();
    }

    public void stop() {
        ServerSocket socket;
        Thread thread;
        synchronized (this) {
            socket = serverSocket;
            thread = acceptThread;
            serverSocket = null;
            acceptThread = null;
        }
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (ClientSession session : sessions) {
            session.close();
        }
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        ServerSocket socket;
        synchronized (this) {
            socket = serverSocket;
        }
        while (socket != null && !socket.isClosed()) {
            try {
                Socket client = socket.accept();
                ClientSession session = new ClientSession(this, client);
                sessions.add(session);
                Thread thread = new Thread(session, "chatserver-" + client.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // the socket was closed by stop()
            }
        }
    }

    /**
     * Called by a session's thread when its connection has ended.
     */
    void sessionEnded(ClientSession session) {
        sessions.remove(session);
        synchronized (this) {
            session.logout();
        }
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        accounts.clear();
        countries.clear();
        categories.clear();
        recentCountries.clear();
        online.clear();
        credits.offers.clear();
        assets = new Assets();
        List<String[]> friendLines = new ArrayList<>();
        List<String[]> creditLines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("country") && f.length >= 3) {
                countries.add(new String[] {f[1], f[2]});
            } else if (f[0].equals("account") && f.length >= 12) {
                Account a = new Account(f[1], f[2], f[3]);
                a.displayName = f[4];
                a.fullName = f[5];
                a.location = f[6];
                a.status = f[7];
                a.level = Integer.parseInt(f[8]);
                a.dateOfBirth = f[9];
                a.gender = f[10];
                a.countryCode = f[11];
                accounts.put(a.key(), a);
            } else if (f[0].equals("friend") && f.length >= 4) {
                friendLines.add(f);
            } else if (f[0].equals("credits") && f.length >= 3) {
                creditLines.add(f);
            } else if (f[0].equals("offer") && f.length >= 6) {
                credits.offers.add(new String[] {f[1], f[2], f[3], f[4], f[5]});
            } else if (!categories.seed(f) && !assets.seed(f, Paths.get(seedPath).toAbsolutePath().getParent())) {
                throw new IOException("seed line not understood: " + line);
            }
        }
        for (String[] f : friendLines) {
            Account a = accounts.get(f[1].toLowerCase());
            Account b = accounts.get(f[2].toLowerCase());
            if (a == null || b == null) {
                throw new IOException("friend line names an unknown account: " + String.join("|", f));
            }
            a.friends.put(b.key(), f[3]);
            b.friends.put(a.key(), f.length > 4 && !f[4].isEmpty() ? f[4] : f[3]);
        }
        for (String[] f : creditLines) {
            Account a = accounts.get(f[1].toLowerCase());
            if (a == null) {
                throw new IOException("credits line names an unknown account: " + String.join("|", f));
            }
            a.credits = Integer.parseInt(f[2]);
        }
    }

    // ---------------------------------------------------------------- helpers for sessions

    long newChatId() {
        return nextChatId++;
    }

    Account findByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The account an address or a bare username names, or null.
     */
    Account accountOf(String address) {
        return accounts.get(userOf(address));
    }

    /**
     * The session the account (a lower-case username) is logged in on, or null when it is offline.
     */
    ClientSession sessionOf(String username) {
        ClientSession s = online.get(username);
        return s != null && s.account != null ? s : null;
    }

    boolean isCountry(String code) {
        for (String[] c : countries) {
            if (c[1].equals(code)) {
                return true;
            }
        }
        return false;
    }

    static String address(String username) {
        return username.toLowerCase() + "@" + DOMAIN;
    }

    /**
     * The lower-case username of an address, or of a bare username.
     */
    static String userOf(String address) {
        int at = address.indexOf('@');
        return (at < 0 ? address : address.substring(0, at)).toLowerCase();
    }

    /**
     * A date as "Y-M-D" (month and day with or without a leading zero), or null.
     */
    static LocalDate parseDate(String value) {
        String[] p = value == null ? new String[0] : value.trim().split("-");
        if (p.length != 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException | DateTimeException e) {
            return null;
        }
    }
}
