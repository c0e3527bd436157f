// Stand-in for the Firebase Realtime Database value listener (not served here): receives a
// snapshot of a node, or the error that stopped the read.
package database;

public interface ValueListener {
    void onDataChange(Snapshot s);

    void onCancelled(DbError e);
}
