// Stand-in for the Firebase Realtime Database node index (not served here): the child keys of a
// parsed node, in order.
package snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NodeIndex {
    private final List<String> keys;

    private NodeIndex(List<String> keys) {
        this.keys = keys;
    }

    public static NodeIndex of(Object node) {
        List<String> keys = new ArrayList<>();
        if (node instanceof Map) {
            for (Object k : ((Map<?, ?>) node).keySet()) keys.add(String.valueOf(k));
        }
        return new NodeIndex(Collections.unmodifiableList(keys));
    }

    @Override
    public String toString() {
        return "NodeIndex" + keys;
    }
}
