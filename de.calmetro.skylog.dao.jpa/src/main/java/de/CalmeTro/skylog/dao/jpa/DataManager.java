package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IConnectionChangeCallBack;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.interfaces.DownloadManager;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.Files;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Persistence;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.RollbackException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

public class DataManager implements IDataManager {

    public static final String CONNECTION_URL = "jakarta.persistence.jdbc.url"; //$NON-NLS-1$
    public static final String CONNECTION_STRING_PREFIX = "jdbc:hsqldb:file:"; //$NON-NLS-1$
    /** ";shutdown=true;hsqldb.write_delay=false;" forces instant database writes,
     * which means slower operation but lower risk for data loss */
    public static final String CONNECTION_STRING_SUFFIX = ";shutdown=true;hsqldb.write_delay=false;"; //$NON-NLS-1$
    public static final String CONNECTION_UNAME = "jakarta.persistence.jdbc.user"; //$NON-NLS-1$
    public static final String CONNECTION_PASSWD = "jakarta.persistence.jdbc.password"; //$NON-NLS-1$

    /** SQL command to check the open/closed state of the data base connection */
    private static final String CHECK_CONNECTION_SQL = "select 1 from (VALUES(0))"; //$NON-NLS-1$
    private static final String CMD_CREATE_USER = "CREATE USER {0} password ''{1}'' ADMIN"; //$NON-NLS-1$
    private static final String CMD_ALTER_USER = "ALTER USER {0} SET PASSWORD ''{1}''"; //$NON-NLS-1$
    private static final String CMD_ALL_TABLES = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"; //$NON-NLS-1$
    private static final String CMD_GRANT = "GRANT ALL PRIVILEGES on PUBLIC.{0} to {1}"; //$NON-NLS-1$

    public static final String DEFAULT_USER = "sa"; //$NON-NLS-1$
    public static final String DEFAULT_PASSWD = ""; //$NON-NLS-1$
    public static final String PROP_ID = "id"; //$NON-NLS-1$

    /** Provide access to data layer */
    protected IPersonManager persons;
    /** Provide access to data layer */
    protected IFlightLogManager logs;
    /** Provide access to data layer */
    protected IAircraftManager aircrafts;
    /** Provide access to data layer */
    protected IAirfieldManager airfields;
    /** Provide access to data layer */
    protected IMedicalManager medicals;
    /** Provide access to data layer */
    protected ILicenceManager licences;
    /** Provide access to data layer */
    protected IStudentLogManager studentLogs;
    /** Provide access to data layer */
    protected IMinimumSafeAltitudeViolationManager msaViolations;
    /** Provide access to data layer */
    protected ISyllabusManager syllabuses;
    private final IDownloadManager downloadManager;

    protected Logger logger;

    private File hsqlDatabaseFile = null;
    private String loggedInUser = null;
    protected String lastUsedPassword = null;
    /** callback to call when the database connection changes */
    private IConnectionChangeCallBack conChangeCallback;

    /** secondary data manager instances */
    private final Collection<SecondaryDataManager> secondaryManagers = new LinkedList<>();

    /** The entity manager is always the same for the primary data manager but does change for secondary instances! */
    protected EntityManager entitymanager = null;

    /** The factory that created {@link #entitymanager}. */
    private EntityManagerFactory emf = null;

    protected final Map<String, Object> configOverrides = new HashMap<>();

    protected IErrorHandlerService errorHandlerService;

    /**
     * Event name that can be observed and indicates that database connector got lost or was established.
     */
    public static final String EVENT_NAME_DB_CHANGED = "dbChanged"; //$NON-NLS-1$
    /** Indicates that the DAO configuration changed.*/
    public static final String EVENT_NAME_CONFIG_CHANGED = "configChanged"; //$NON-NLS-1$

    public DataManager()
    {
    	downloadManager = new DownloadManager();
    	// This constructor looks up the error handler through OSGi; the callback constructor does
    	// not, so errorHandlerService stays null there.
    	BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<?> sr = ctx.getServiceReference(IErrorHandlerService.class.getName());
		this.errorHandlerService = (IErrorHandlerService) ctx.getService(sr);
        initialize();
    }

    public DataManager(final IConnectionChangeCallBack ccc)
    {
    	downloadManager = new DownloadManager();
        initialize();
        // The callback is set after initialize, so sub-managers created there must not fire events
        // yet.
        setConChangeCallback(ccc);
    }

    public IDownloadManager getDownloadManager() {
		return downloadManager;
	}

	public void initialize()
    {
        persons     = new PersonManager(this);
        logs        = new FlightLogManager(this);
        aircrafts   = new AircraftManager(this);
        airfields   = new AirfieldManager(this);
        medicals    = new MedicalManager(this);
        licences    = new LicenceManager(this);
        studentLogs = new StudentLogManager(this);
        msaViolations = new MinimumSafeAltitudeViolationManager(this);
        syllabuses = new SyllabusManager(this);
    }

    /**
     * Creates a secondary data manager instance. As the {@link #entitymanager} in the secondary instance may get
     * replaced the {@link #persons}, {@link #logs}, etc. objects need to be created for each
     * secondary data manager instance too.<br>
     * See also {@link #isPrimary()} and {@link #getEntityManager()}.
     */
    public IDataManager createSecondaryManager() {
        // The secondary is registered so that later open, close, stop and setLogger calls reach it
        // too.
        SecondaryDataManager sdm = new SecondaryDataManager(this);
        sdm.setLogger(this.logger);
        secondaryManagers.add(sdm);
        return sdm;
    }

    /**
     * @return true for primary data manager and false for secondary instances.
     */
    protected boolean isPrimary() {
        return true;
    }

    /** For secondary data managers the replaced Entity Manager (with new DB connection) must be used! */
    public EntityManager getEntityManager() {
        return entitymanager;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Replaces the {@link Logger} field and calls the same method of all {@link #secondaryManagers}.
     * @param logger
     */
    public void setLogger(final Logger logger) {
        this.logger = logger;
        // Propagates to every registered secondary so all managers log to the same place.
        for(DataManager secondary : secondaryManagers) {
            secondary.setLogger(logger);
        }
        this.downloadManager.setLogger(logger);
    }

    CriteriaBuilder getCriteriaBuilder()
    {
        return entitymanager.getCriteriaBuilder();
    }

    /**
     * Open database based on configured database file location.
     * @param ccc call back to invoke when database is connected/opended or
     * lost/closed
     * @param user to use
     * @param passwd to use
     * @return MessageCollector with database (connection) error message
     */
    public MessageCollector initDataManagement(final IConnectionChangeCallBack ccc,
            final String user, final String passwd) {
        final MessageCollector mc = new MessageCollector();
        setConChangeCallback(ccc);
        getDatabaseSettings();
        if (getDatabaseFile() != null && user != null)
        {
            try {
                openDatabase(user, passwd);
            } catch (final PersistenceException se) {
                mc.addError(getDatabaseFile(), Nls.instance.getFormattedTemplate(
                        "Error.databaseIO", new Object[] { //$NON-NLS-1$
                                getDatabaseFile().getAbsolutePath(),
                                se.getLocalizedMessage() }));
                se.printStackTrace();
                // After a failed open, closeDatabase returns at once because isDbConnected is
                // false, so the file setting stays in place for the error message from
                // postOpendatabaseCheck.
                closeDatabase();
            }
        } else {
            // With no configured file, or a cancelled login (no user), the callback is told there
            // is no connection; postOpendatabaseCheck reports a configured file left unopened.
            getConChangeCallback().databaseConnectionChanged(null);
        }
        mc.addAll(postOpendatabaseCheck());
        return mc;
    }

    /**
     * Can be use the override the DB configuration. Only use when you know what you are doing!
     * @param key ex: {@link #CONNECTION_PASSWD}
     * @param value new value
     * @return this for chaining
     */
    public DataManager setConfigOverwrite(final String key, final Object value) {
        configOverrides.put(key, value);
        return this;
    }

    /**
      * Clears all config overwrites.
     * @return this for chaining
     */
    public DataManager clearConfigOverwrite() {
        configOverrides.clear();
        return this;
    }

    /**
     * Only call this method if you really know what you are doing! The framework already handles this.
     */
    public void configureDatabase() {
        // Each call builds a new factory from the current overrides and replaces the entity
        // manager; the previous factory is closed first, as its connections keep the old database
        // file locked.
        closeEntityManagerFactory();
        emf = Persistence.createEntityManagerFactory("SkylogJPA", configOverrides); //$NON-NLS-1$
        entitymanager = emf.createEntityManager();
    }

    /** Closes the factory of {@link #entitymanager} and so releases the database file. */
    protected void closeEntityManagerFactory() {
        if (emf != null && emf.isOpen()) {
            emf.close();
        }
        emf = null;
    }

    /**
     *
     * @return MessageCollector with database (connection) error message
     */
    public MessageCollector postOpendatabaseCheck()
    {
        final MessageCollector mc = new MessageCollector();
        // Reports an error only when a file is configured but no connection is open; the message
        // tells a missing file apart from one that could not be opened.
        if (getDatabaseFile() != null && !isDbConnected())
        {
            final String path = getDatabaseFile().getAbsolutePath();
            if (!databaseExists())
            {
                mc.addError(getDatabaseFile(), Nls.instance.
                           getFormattedTemplate("Error.databaseFileDoesnotExist", //$NON-NLS-1$
                                   new Object[] {
                                       path }));
            } else {
                mc.addError(getDatabaseFile(), Nls.instance.
                        getFormattedTemplate("Error.cannotOpenDatabase", //$NON-NLS-1$
                                new Object[] {
                                    path }));
            }
        }
        return mc;
    }

    /**
     * The data base file generates more files then just the one database file.
     * All these peripheral files have the same base name the {@link Files#getBasename(File)}.
     * Hence a DB exists, when any of these file with same base name exists.
     * @return true when data base seems to exist
     */
    protected boolean databaseExists()
    {
        final File path = getDatabaseFile();
        // getBasename runs before the null check, so a null database file reaches it as null.
        final String baseName = Files.getBasename(path);
        if (path == null)
        {
            return false;
        }
        final File parent = path.getParentFile();
        if (!parent.isDirectory())
        {
            return false;
        }
        // listFiles can return null on an I/O error even for a directory.
        final File[] children = parent.listFiles();
        // Any sibling with the same base name counts, so files left over from an earlier session
        // also make the database count as existing.
        for (final File child : children)
        {
            final String childName = Files.getBasename(child);
            if (baseName.equals(childName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get database properties from plug-in preferences.
     */
    public void getDatabaseSettings()
    {
        final IPreferenceStore pStore = new ScopedPreferenceStore(
                InstanceScope.INSTANCE, Preferences.NODE);
        final String path = pStore.getString("dataBaseFile"); //$NON-NLS-1$
        // An empty preference leaves the current file unchanged rather than clearing it.
        if (path.length() > 0)
        {
            setDatabaseFile(new File(path));
        }
    }

    /** Save database connection properties in to plug-in preferences.*/
    public void saveDatabaseSettings(
            final File databaseFile, final boolean saveToPrefs)
    {
        setDatabaseFile(databaseFile);
        // When saveToPrefs is false the file is only set for this session.
        if (!saveToPrefs)
        {
            return;
        }
        final IPreferenceStore pStore = new ScopedPreferenceStore(
                InstanceScope.INSTANCE,
                Preferences.NODE);
        pStore.setValue("dataBaseFile", //$NON-NLS-1$
                        databaseFile == null ? "" : databaseFile.getAbsolutePath()); //$NON-NLS-1$
        try {
            Preferences.getDefault().flush();
        } catch (BackingStoreException e) {
    			errorHandlerService.handleProgramError(IStatus.ERROR, e, getClass());
        }
    }

    public IPersonManager getPersonManager()
    {
        return persons;
    }

    public IFlightLogManager getFlightLogManager()
    {
        return logs;
    }

    public IAircraftManager getAircraftManager()
    {
        return aircrafts;
    }

    public IAirfieldManager getAirfieldManager()
    {
        return airfields;
    }

    public IMedicalManager getMedicalManager()
    {
        return medicals;
    }

    public ILicenceManager getLicenceManager()
    {
        return licences;
    }

    public IStudentLogManager getStudentLogManager()
    {
        return studentLogs;
    }

    public IMinimumSafeAltitudeViolationManager getMinimumSafeAltitudeViolationManager()
    {
        return msaViolations;
    }

    public ISyllabusManager getSyllabusManager()
    {
        return syllabuses;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public File getDatabaseFile()
    {
        return hsqlDatabaseFile;
    }

    protected void setDatabaseFile(final File hsqlDatabaseFile)
    {
        this.hsqlDatabaseFile = hsqlDatabaseFile;
    }

    public String getDbName()
    {
        if (!isDbConnected())
        {
            return ""; //$NON-NLS-1$
        }
        return getDatabaseFile().getName();
    }

    @Override
    public String getLoggedInUser()
    {
        return loggedInUser;
    }

    @Override
    public boolean isDbConnected() {
        // The probe query runs first, because isOpen alone can be true while the underlying
        // connection is unusable.
        if ( !checkConnection()) {
            return false;
        }
        return entitymanager.isOpen();
    }

    private boolean checkConnection() {
        try {
            return checkConnection(false);
        } catch (final IllegalStateException | PersistenceException e) {
            return false;
        }
    }

    /**
     * Check the data base connection and throw the exception if throwError is set.
     * @param throwError false: ignore any exceptions and return false
     * @return true only and only if data base connection is open
     */
    private boolean checkConnection(final boolean throwError) {
        if (this.entitymanager == null) {
            return false;
        }
        try {
            // A query that needs no table, so it succeeds on an empty schema too.
            final Query query = this.entitymanager.createNativeQuery(CHECK_CONNECTION_SQL);
            query.getSingleResult();
            return true;
        } catch (PersistenceException pe) {
            if (throwError) {
                throw pe;
            }
            return false;
        } catch (IllegalStateException se) {
            if (throwError) {
                throw se;
            }
            return false;
        }
    }

    public void openDatabase(final String user, final String passwd) {
        internalOpenDatabase(user, passwd);
        // The primary connects first; each secondary then opens with the same user and password.
        for (SecondaryDataManager sdm : secondaryManagers) {
            sdm.openDatabase(user, passwd);
        }
    }

    /**
     * Connect to hsqldb database and inform invokers of the connection change.
     * @param user to use
     * @param passwd to use
     */
    protected void internalOpenDatabase(final String user, final String passwd) {
        assert getDatabaseFile() != null;
        final String conn = CONNECTION_STRING_PREFIX
                            + getDatabaseFile().getAbsolutePath() + CONNECTION_STRING_SUFFIX;
        // The user name is upper-cased before connecting, matching createUser and alterUser, which
        // upper-case the name they create or change.
        setConfigOverwrite(DataManager.CONNECTION_URL, conn)
           .setConfigOverwrite(DataManager.CONNECTION_UNAME, user.toUpperCase())
           .setConfigOverwrite(DataManager.CONNECTION_PASSWD, passwd);
        configureDatabase();
        // Secondary managers count as connected right after configuring, so only the primary
        // probes the database here; a failed probe is rethrown at the end, after listeners were
        // told.
        boolean connected = !isPrimary() || checkConnection();
        String dbConName = null;
        if (isDbConnected())
        {
            loggedInUser = user;
            lastUsedPassword  = passwd;
            dbConName = getDatabaseFile().getAbsolutePath();
            final int len = dbConName.length();
            // shorten long paths to 40 characters: 10 + "..." + 27
            if (len > 40)
            {
                final StringBuilder builder = new StringBuilder();
                builder.append(dbConName.substring(0, 10));
                builder.append("..."); //$NON-NLS-1$
                builder.append(dbConName.substring(len - 27, len));
                dbConName = builder.toString();
                assert dbConName.length() == 40;
            }
        }
        fireDatabaseChangedEvents();
        getConChangeCallback().databaseConnectionChanged(dbConName);
        // Runs after the events and the callback so listeners always learn the (lost) state first;
        // checkConnection(true) then rethrows the PersistenceException or IllegalStateException
        // that initDataManagement catches.
        if (isPrimary() && !connected) {
            checkConnection(true);
        }
    }

    /**
     * Stops all Data Managers, which includes the primary data manager and all secondary ones.
     */
    public void stopDataManagement() {
        // Secondaries are stopped first, then the list is emptied so that later opens or closes no
        // longer reach them.
        for (SecondaryDataManager sdm : secondaryManagers) {
            sdm.stopDataManagement();
        }
        closeDatabase();
        secondaryManagers.clear();
    }

    /** Closes the database of this data manager and of all secondary ones. */
    public void closeDatabase()
    {
        // Does nothing, and fires no events, when no connection is open, so a second call is
        // harmless.
        if (!isDbConnected()) {
            return;
        }
        // Secondaries are closed before the primary's entity manager.
        for (SecondaryDataManager sdm : secondaryManagers) {
            sdm.closeDatabase();
        }
        entitymanager.close();
        closeEntityManagerFactory();
        loggedInUser = null;
        // Clearing the file means a later openDatabase needs a new setDatabaseFile or
        // getDatabaseSettings first, else the assert in internalOpenDatabase fails.
        setDatabaseFile(null);
        assert getDatabaseFile() == null;
        fireDatabaseChangedEvents();
        getConChangeCallback().databaseConnectionChanged(null);
    }

    /**
     * The syllabus manager is not notified here.
     */
    protected void fireDatabaseChangedEvents()
    {
        getAircraftManager().fireDatabaseConnectionChanged();
        getAirfieldManager().fireDatabaseConnectionChanged();
        getFlightLogManager().fireDatabaseConnectionChanged();
        getPersonManager().fireDatabaseConnectionChanged();
        getLicenceManager().fireDatabaseConnectionChanged();
        getMedicalManager().fireDatabaseConnectionChanged();
        getStudentLogManager().fireDatabaseConnectionChanged();
        getMinimumSafeAltitudeViolationManager().fireDatabaseConnectionChanged();
    }

    /**
     * Method to begin a JPA transaction.
     * @return {@link EntityTransaction} instance
     */
    EntityTransaction beginTransaction() {
        EntityTransaction tx = entitymanager.getTransaction();
        tx.begin();
        return tx;
    }


    /**
     * Persist a new entry
     * @param o
     * @throws PersistenceException
     */
    public final void save(final Object o)
    {
        EntityTransaction tx = null;
        try {
            tx = beginTransaction();
            entitymanager.persist(o);
            tx.commit();
        } catch(PersistenceException re) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw re;
        }
    }

    /**
     * Persist a new entry without committing it.
     * @param o
     * @throws PersistenceException
     */
    public final void saveNoCommit(final Object o) {
        entitymanager.persist(o);
    }

    /**
     * Update an existing entry.
     *
     * @param o
     * @throws PersistenceException
     */
    public final void update(final Object o)
    {
        EntityTransaction tx = null;
        try {
            tx = beginTransaction();
            tx.commit();
        } catch(RollbackException re) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw re;
        }
    }

    /**
     * Currently does nothing.
     * @param o The object to update.
     */
    public final void updateNoCommit(final Object o) {
    }


    /**
     * On a persistence error the stack trace is printed and an empty immutable list is returned,
     * so callers cannot tell failure from no rows.
     */
    public <T> List<T> get(final Class<T> persistentClass) {
        try {
            final CriteriaBuilder cb = entitymanager.getCriteriaBuilder();
            final CriteriaQuery<T> query = cb.createQuery(persistentClass);
            final Root<T> queryRootClass = query.from(persistentClass);
            query.select(queryRootClass);
            final TypedQuery<T> tq = entitymanager.createQuery(query);
            return tq.getResultList();
        } catch (final PersistenceException pe) {
            pe.printStackTrace();
            return Collections.emptyList();
        }
    }


    /**
     * Delete an existing entry.
     *
     * @param o
     * @throws PersistenceException
     */
    public void delete(final Object o) {
        EntityTransaction tx = null;
        try {
            tx = beginTransaction();
            entitymanager.remove(o);
            tx.commit();
        } catch(PersistenceException pe) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw pe;
        }
    }

    /**
     * Delete an entry without committing it to the persistence unit.
     *
     * @param o
     * @throws PersistenceException
     */
    public void deleteNoCommit(final Object o) {
        entitymanager.remove(o);
    }

    protected IConnectionChangeCallBack getConChangeCallback()
    {
        return conChangeCallback;
    }

    protected void setConChangeCallback(
        final IConnectionChangeCallBack conChangeCallback)
    {
        this.conChangeCallback = conChangeCallback;
    }

    /**
     * Creates a data base user, where the user can open and modify every single schema in the data base.
     */
    public void createUser(final String user, final String passwd) throws SQLException
    {
        // MessageFormat turns the doubled quotes in the template into single quotes around the
        // password literal.
        final MessageFormat formatter = new MessageFormat(CMD_CREATE_USER);
        final String cmd = formatter.format(
                new Object[]{
                    quoteIdentifier(user.toUpperCase()),
                    escapeLiteral(passwd)
                });
        execNativeStatement(cmd);
    }

    /** Must be connected to run this method.*/
    public void alterUser(final String user, final String newPasswd) throws SQLException {
        final MessageFormat formatter = new MessageFormat(CMD_ALTER_USER);
            final String cmd = formatter.format(
                new Object[]{
                    quoteIdentifier(user.toUpperCase()),
                    escapeLiteral(newPasswd)
                });
            execNativeStatement(cmd);
    }

    /** Quotes an SQL identifier so that it cannot end the statement early. */
    private static String quoteIdentifier(final String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** Doubles single quotes so that the value stays inside an SQL string literal. */
    private static String escapeLiteral(final String value) {
        // A null password stays null and is formatted by MessageFormat as the text null.
        return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void execNativeStatement(String cmd) throws SQLException {
        // The statement runs inside a JPA transaction so the unwrapped JDBC connection belongs to
        // it; on SQLException the transaction is rolled back.
        entitymanager.getTransaction().begin();
        final Connection conn = entitymanager.unwrap(Connection.class);
        try(PreparedStatement statement = conn.prepareStatement(cmd);) {
            // Escape processing is off so that braces in a password are not read as JDBC escape
            // syntax.
            statement.setEscapeProcessing(false);
            statement.execute();
            entitymanager.getTransaction().commit();
        } catch (SQLException e) {
            if (entitymanager.getTransaction().isActive()) {
                entitymanager.getTransaction().rollback();
            }
            throw e;
        }
    }

    /**
     * Grant ALL privileges to any data base object to provided user.
     */
    public void grantAccess(final String user) throws SQLException {
        final String usr = quoteIdentifier(user.toUpperCase());
        // Only tables of the PUBLIC schema get privileges.
        final Query query = entitymanager.createNativeQuery(CMD_ALL_TABLES);
        @SuppressWarnings("unchecked")
        final List<String> tables = query.getResultList();
        final MessageFormat formatter = new MessageFormat(CMD_GRANT);
        entitymanager.getTransaction().begin();
        final Connection conn = entitymanager.unwrap(Connection.class);
        String cmd;
        try {
            for (final String table : tables) {
                // Table names come from the schema table and are put in unquoted.
                cmd = formatter.format(
                        new Object[]{
                                table,
                                usr});
                try (PreparedStatement statement = conn.prepareStatement(cmd);) {
                    statement.execute();
                }
            }
        } finally {
            entitymanager.getTransaction().commit();
        }
    }

    /**
     * Clears the first level cache to prevent the managers from working with outdated objects and to
     * free up the memory.
     */
    public void clear1stLevelCache() {
        // Only secondaries may clear their cache; clearing the primary would detach the entities
        // its managers hold.
        if (isPrimary()) {
            throw new UnsupportedOperationException("Do not clear the primary manager's 1st level cache!"); //$NON-NLS-1$
        }
        if (entitymanager.isOpen()) {
            entitymanager.clear();
        }
    }

    @Override
    public MessageCollector ensureConsistency() {
        final FlightLogManager fm = (FlightLogManager) getFlightLogManager();
        MessageCollector mc = fm.ensureConsistenceFlightLogCarryOver();
        // Errors here mean the check found and repaired something, so they are logged instead of
        // thrown.
        if (mc.hasErrors()) {
        		logger.error("DataManager consistency check repaired a data inconsistency in the database: " //$NON-NLS-1$
        				+ mc.toString());
        }
        return mc;
    }

}
