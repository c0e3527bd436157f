/*
 * Wraps one SQLite database holding four bird tables of the same shape and one category table.
 * Writers build ContentValues through birdValues and insert one row per call. Readers share
 * readBirdItems, which queries the four bird columns in a fixed order and turns each cursor row
 * into a BirdItem. Callers create a new handler for each use, and the helper opens the database
 * only at the first getReadableDatabase or getWritableDatabase call.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.BirdItem;
import model.CategoryItem;

/**
 * Local store for the remote playlist and categories, and for the user's favorites, history and
 * downloads. The bird tables share one shape: id, file, title, description, type. Every value
 * goes in as a bound parameter.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "birdsound.db";
    /**
     * Raising this runs onUpgrade, which drops every table, so favorites, history and downloads
     * are cleared along with the cached playlist.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_DOWNLOAD = "download";

    private static final String KEY_ID = "id";
    private static final String KEY_FILE = "file";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CATNAME = "catname";
    private static final String KEY_CATIMG = "catimg";

    /**
     * The column order is part of the contract: readBirdItems reads indices 0 to 3 as file, title,
     * description and type, the BirdItem constructor's order.
     */
    private static final String[] BIRD_COLUMNS = {KEY_FILE, KEY_TITLE, KEY_DESCRIPTION, KEY_TYPE};
    /**
     * onCreate and onUpgrade both loop over this array, so a bird table added here gets the shared
     * schema and is dropped on upgrade.
     */
    private static final String[] BIRD_TABLES =
            {TABLE_PLAYLIST, TABLE_FAVORITE, TABLE_HISTORY, TABLE_DOWNLOAD};

    /** How many rows getLatestPlaylist returns at most. */
    private static final int LATEST_LIMIT = 20;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : BIRD_TABLES) {
            // Nothing is unique except id, so inserting the same sound twice stores two rows.
            db.execSQL("CREATE TABLE " + table + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_FILE + " TEXT, "
                    + KEY_TITLE + " TEXT, "
                    + KEY_DESCRIPTION + " TEXT, "
                    + KEY_TYPE + " TEXT)");
        }
        db.execSQL("CREATE TABLE " + TABLE_CATEGORY + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CATNAME + " TEXT, "
                + KEY_CATIMG + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : BIRD_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        // Recreates the tables empty after the drops.
        onCreate(db);
    }

    private static ContentValues birdValues(BirdItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_FILE, item.file);
        values.put(KEY_TITLE, item.title);
        values.put(KEY_DESCRIPTION, item.description);
        values.put(KEY_TYPE, item.type);
        return values;
    }

    /**
     * selectionArgs bind, in order, to the ? marks in selection. limit is a row count as text, or
     * null for no limit.
     */
    private List<BirdItem> readBirdItems(String table, String selection, String[] selectionArgs,
                                         String orderBy, String limit) {
        List<BirdItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if building a row throws.
        try (Cursor cursor = getReadableDatabase().query(table, BIRD_COLUMNS, selection,
                selectionArgs, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                items.add(new BirdItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        }
        return items;
    }

    public void AddtoPlaylist(BirdItem item) {
        // Each insert gets the next AUTOINCREMENT id, which the playlist readers sort on to keep
        // insert order.
        getWritableDatabase().insert(TABLE_PLAYLIST, null, birdValues(item));
    }

    public void AddtoCategory(CategoryItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATNAME, item.catname);
        values.put(KEY_CATIMG, item.catimg);
        getWritableDatabase().insert(TABLE_CATEGORY, null, values);
    }

    public void AddtoFavorite(BirdItem item) {
        getWritableDatabase().insert(TABLE_FAVORITE, null, birdValues(item));
    }

    public void AddtoDownload(BirdItem item) {
        getWritableDatabase().insert(TABLE_DOWNLOAD, null, birdValues(item));
    }

    public void addHistory(BirdItem item) {
        getWritableDatabase().insert(TABLE_HISTORY, null, birdValues(item));
    }

    public void removeFavorite(String file) {
        // Deletes every favorite row for this file, so rows added twice go together. Rows of other
        // files are untouched.
        getWritableDatabase().delete(TABLE_FAVORITE, KEY_FILE + " = ?", new String[]{file});
    }

    /** The favorite rows of exactly this file: empty when it is not a favorite. */
    public List<BirdItem> getSingleFavorite(String file) {
        // Returns rows rather than a flag. It is empty when the file is not a favorite, and it has
        // more than one row if the file was added twice.
        return readBirdItems(TABLE_FAVORITE, KEY_FILE + " = ?", new String[]{file}, KEY_ID, null);
    }

    /** Oldest first. */
    public List<BirdItem> getAllDataFavorite() {
        return readBirdItems(TABLE_FAVORITE, null, null, KEY_ID, null);
    }

    /** Oldest first. */
    public List<BirdItem> getAllDataDownload() {
        return readBirdItems(TABLE_DOWNLOAD, null, null, KEY_ID, null);
    }

    /** Most recently played first. */
    public List<BirdItem> getAllDataHistory() {
        // Descending id gives newest first, because AUTOINCREMENT ids only grow.
        return readBirdItems(TABLE_HISTORY, null, null, KEY_ID + " DESC", null);
    }

    /** The playlist rows whose description equals the given one (a category name), in insert order. */
    public List<BirdItem> getAllDataPlaylistType(String description) {
        // An exact, case-sensitive match under SQLite's default collation. A null description
        // cannot be bound as a string argument here.
        return readBirdItems(TABLE_PLAYLIST, KEY_DESCRIPTION + " = ?", new String[]{description},
                KEY_ID, null);
    }

    /** The newest playlist rows, newest first, at most LATEST_LIMIT of them. */
    public List<BirdItem> getLatestPlaylist() {
        // Example: after 50 inserts, ids 50 down to 31 come back, 20 rows.
        return readBirdItems(TABLE_PLAYLIST, null, null, KEY_ID + " DESC",
                String.valueOf(LATEST_LIMIT));
    }

    /** In insert order. */
    public List<CategoryItem> getAllDataCategory() {
        List<CategoryItem> items = new ArrayList<>();
        // Same index mapping as readBirdItems: column 0 is catname and column 1 is catimg.
        try (Cursor cursor = getReadableDatabase().query(TABLE_CATEGORY,
                new String[]{KEY_CATNAME, KEY_CATIMG}, null, null, null, null, KEY_ID)) {
            while (cursor.moveToNext()) {
                items.add(new CategoryItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        return items;
    }

    public void deleteAllDataPlaylist() {
        // Deleting rows keeps the AUTOINCREMENT counter, so a refilled playlist gets higher ids
        // and still sorts newest first.
        getWritableDatabase().delete(TABLE_PLAYLIST, null, null);
    }

    public void deleteAllDataCategory() {
        getWritableDatabase().delete(TABLE_CATEGORY, null, null);
    }
}
