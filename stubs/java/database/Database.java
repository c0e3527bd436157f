// Stand-in for the Firebase Realtime Database client (not served here): entry point handing out
// refs that read JSON from a REST server whose base URL is the system property "database.url".
package database;

import java.util.HashMap;
import java.util.Map;

public class Database {
    private static Database instance;
    private final Map<String, DatabaseRef> refs = new HashMap<>();

    public static synchronized Database getInstance() {
        if (instance == null) instance = new Database();
        return instance;
    }

    public DatabaseRef getReference() {
        return ref("");
    }

    /** One ref object per path, so state such as keepSynced is shared by all users of a path. */
    synchronized DatabaseRef ref(String path) {
        DatabaseRef r = refs.get(path);
        if (r == null) refs.put(path, r = new DatabaseRef(path));
        return r;
    }
}
