// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// a thread's handle on the in-memory store of a configuration. Like Realm, one instance per
// thread and configuration, counted: it closes when every getInstance() has been matched by close().
package io.realm;

import android.content.Context;
import io.realm.exceptions.RealmException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static Context applicationContext;
    private static final Object defaultModule = new Object();

    final Store store;
    private final RealmConfiguration configuration;
    private int references;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /** A new application (a new process on a device, a new test here) opens Realms in its own files folder. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != app) {
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static Context context() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Store store = Store.open(configuration);
        Realm realm = store.instances.get();
        if (realm == null) {
            realm = new Realm(store, configuration);
            store.instances.set(realm);
        }
        synchronized (store) {
            store.openCount++;
        }
        realm.references++;
        return realm;
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return Store.delete(configuration);
    }

    public static Object getDefaultModule() {
        return defaultModule;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // No thread check is made, so a close from another thread still counts this instance down,
        // unlike Realm, which throws IllegalStateException when an instance is used from a thread
        // other than its own.
        if (closed) return;
        synchronized (store) {
            store.openCount--;
        }
        if (--references > 0) return;
        closed = true;
        store.instances.remove();
        store.removeListeners(this);
        if (store.writeLock.isHeldByCurrentThread()) store.writeLock.unlock();
    }

    /** The store is shared, so this thread already sees every commit; pending listener calls run from the looper. */
    public void refresh() {
        checkOpen();
    }

    // ---- writes

    public boolean isInTransaction() {
        return !closed && store.writeLock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkOpen();
        if (!store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        store.commit();
    }

    /**
     * Runs the block in a write transaction and commits it. If the block throws, the transaction
     * ends without the commit's bookkeeping and its changes stay in memory (the store keeps no undo log).
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.writeLock.isHeldByCurrentThread()) store.writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        store.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListeners((Object) this);
    }

    // ---- objects

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, this, clazz, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        return store.create(clazz, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.create(clazz, primaryKeyValue);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return (E) store.copyOrUpdate((RealmObject) object, null, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkHasPrimaryKey(object.getClass());
        return (E) store.copyOrUpdate((RealmObject) object, null, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    /** Creates the object, or updates the stored one with its primary key, from the JSON's fields (those it names). */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        try {
            return createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            throw new RealmException("Could not create Json object from string", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkOpen();
        checkHasPrimaryKey(clazz);
        try {
            return (E) store.fromJson(clazz, json);
        } catch (JSONException e) {
            throw new RealmException("Could not map Json", e);
        }
    }

    private void checkHasPrimaryKey(Class<?> clazz) {
        if (store.table(clazz).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(java.util.Collection<? extends RealmModel> objects) {
        checkOpen();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) store.copyOrUpdate((RealmObject) object, done, true);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    /** A detached deep copy (links followed to the given depth). */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        // A negative maxDepth is accepted here and copies the object with all of its links cut to
        // null, unlike Realm, which throws IllegalArgumentException when maxDepth is below zero.
        checkOpen();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return (E) detach(object, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        // Elements go unchecked here, so an unmanaged or deleted object is copied like any other,
        // and a null Iterable throws NullPointerException. Realm instead returns an empty list for
        // null and throws IllegalArgumentException for an element that is not a valid managed
        // object.
        return detachAll(objects);
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> detachAll(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) copies.add((E) detach(object, Integer.MAX_VALUE, done));
        return copies;
    }

    private static Object detach(Object object, int depth, IdentityHashMap<Object, Object> done) {
        Object known = done.get(object);
        if (known != null) return known;
        Store.Model model = Store.Model.of(object.getClass());
        Object copy = model.create();
        done.put(object, copy);
        for (String field : model.fields.keySet()) {
            Object value = Store.get(object, field);
            if (value instanceof RealmModel) {
                value = depth > 0 ? detach(value, depth - 1, done) : null;
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                if (depth > 0) {
                    for (Object item : (RealmList<?>) value) list.items.add(item instanceof RealmModel ? detach(item, depth - 1, done) : item);
                }
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            Store.set(copy, field, value);
        }
        return copy;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.checkInTransaction();
        Store.Table table = store.table(clazz);
        List<Object> rows;
        synchronized (store) {
            rows = new ArrayList<>(table.rows);
        }
        store.delete(rows);
    }

    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        List<Object> rows = new ArrayList<>();
        for (Store.Table table : store.tables()) {
            synchronized (store) {
                rows.addAll(table.rows);
            }
        }
        store.delete(rows);
    }
}
