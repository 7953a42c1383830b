package telnovan.es.db;

/**
 * DatabaseException is thrown by the Database class.
 */
public class DatabaseException extends Exception
{
    /**
     * Database builds the message from the failing operation and the primary key.
     */
    public DatabaseException (String msg)
    {
        super (msg);
    }
}
