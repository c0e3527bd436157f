// Stand-in for the Firebase Realtime Database snapshot (not served here): the parsed value of a
// node (String / Long / Double / Boolean leaves, ordered Map for objects) and its children.
package database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import snapshot.ChildNode;

public class Snapshot {
    /** Integer-like keys first (numerically), then other keys in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean ia = a.matches("-?\\d{1,18}"), ib = b.matches("-?\\d{1,18}");
        if (ia && ib) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (ia != ib) return ia ? -1 : 1;
        return a.compareTo(b);
    };

    public final Iterable<ChildNode> node;
    public final DatabaseRef ref;
    private final Object value;

    Snapshot(DatabaseRef ref, Object value) {
        this.ref = ref;
        this.value = value;
        List<ChildNode> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new ChildNode((String) e.getKey(), e.getValue()));
            }
        }
        node = children;
    }

    public Snapshot child(String key) {
        Object v = value;
        for (String part : key.split("/")) {
            if (part.isEmpty()) continue;
            v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
        }
        return new Snapshot(ref.child(key), v);
    }

    /**
     * A node whose keys are array indexes still comes back from getValue as a Map in this stub,
     * unlike Firebase, which returns a List when most indexes from 0 up to the largest key have
     * values.
     */
    public Object getValue() {
        return value;
    }

    /** Parses a strict JSON document (object, array or single value); arrays become index-keyed maps. */
    static Object parse(String body) throws Exception {
        String s = body.trim();
        try {
            if (s.isEmpty() || "{[\"-0123456789tfn".indexOf(s.charAt(0)) < 0) throw new Exception();
            JSONTokener tok = new JSONTokener(s);
            Object v = tok.nextValue();
            if (tok.more() || (v instanceof String && s.charAt(0) != '"')) throw new Exception();
            return convert(v);
        } catch (Exception e) {
            String head = s.length() > 60 ? s.substring(0, 60) + "..." : s;
            throw new Exception("unparsable JSON body: " + head, e);
        }
    }

    private static Object convert(Object v) throws Exception {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof Integer) return ((Integer) v).longValue();
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object c = convert(o.get(k));
                if (c != null) map.put(k, c);
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                Object c = convert(a.get(i));
                if (c != null) map.put(String.valueOf(i), c);
            }
        } else {
            return v;
        }
        return map.isEmpty() ? null : map;
    }
}
