package SQLite3;

/**
 * Passed through to Database.exec with the SQL it runs; this code always passes null.
 */
public interface Callback {
}
