package net.sf.fentalor;

/**
 * The result of a session operation.
 */
public interface Future {

    /**
     * @return true if the operation succeeded
     */
    public boolean isSucceeded();
}
