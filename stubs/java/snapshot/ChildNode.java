// Stand-in for the Firebase Realtime Database child entry (not served here): one child of a node,
// its key and its parsed value.
package snapshot;

public class ChildNode {
    public static class Key {
        public final String name;

        Key(String name) {
            this.name = name;
        }
    }

    public final Key key;
    public final Object node;

    public ChildNode(String name, Object node) {
        this.key = new Key(name);
        this.node = node;
    }
}
