package de.CalmeTro.skylog.dao;

/**
 * Callback for objects that hold data tied to the current database connection.
 */
public interface IConnectionChangeCallBack {
    
    /**
     * Inform the receiving Object about a change of the database connection; update caches e.g..
     * @param id the (short) name of the resource connected to.
     */
    void databaseConnectionChanged(String id);
}
