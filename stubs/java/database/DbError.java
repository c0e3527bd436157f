// Stand-in for the Firebase Realtime Database error (not served here): says why a read failed.
package database;

public class DbError {
    private final String message;

    DbError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
