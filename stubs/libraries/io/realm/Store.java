// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the in-memory object store behind every Realm of one configuration name. A stored (managed)
// object is the model instance itself, read and written through its fields; a class known only
// to a migration keeps its records as name-to-value maps (Row) until its model class is known.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    /** By file path: like a Realm file, a store belongs to the files folder it was opened in. */
    private static final Map<String, Store> stores = new HashMap<>();

    final String name;
    final String path;
    long version;
    private final byte[] key;
    volatile boolean deleted;
    volatile int modCount;
    int openCount;
    final ThreadLocal<Realm> instances = new ThreadLocal<>();
    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private String modelPackage;

    private Store(RealmConfiguration config) {
        name = config.getRealmFileName();
        path = config.getPath();
        version = config.getSchemaVersion();
        key = config.getEncryptionKey();
    }

    /** The store of the configuration's name, created at its schema version or migrated up to it. */
    static Store open(RealmConfiguration config) {
        Store store;
        synchronized (stores) {
            store = stores.get(config.getPath());
            if (store == null) {
                store = new Store(config);
                stores.put(store.path, store);
                return store;
            }
        }
        if (!Arrays.equals(store.key, config.getEncryptionKey())) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR, "Unable to open a realm at: " + config.getPath() + ". Realm file decryption failed");
        }
        if (store.version > config.getSchemaVersion()) {
            throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion() + " is less than last set version " + store.version + ".");
        }
        if (store.version < config.getSchemaVersion()) {
            if (config.getMigration() == null) {
                throw new RealmMigrationNeededException(config.getPath(), "Migration is required due to a schema version change from " + store.version + " to " + config.getSchemaVersion() + ".");
            }
            store.writeLock.lock();
            try {
                if (store.version < config.getSchemaVersion()) {
                    config.getMigration().migrate(new DynamicRealm(store), store.version, config.getSchemaVersion());
                    store.version = config.getSchemaVersion();
                    store.materialize();
                    store.modCount++;
                }
            } finally {
                store.writeLock.unlock();
            }
        }
        return store;
    }

    static boolean delete(RealmConfiguration config) {
        synchronized (stores) {
            Store store = stores.get(config.getPath());
            if (store == null) return false;
            synchronized (store) {
                if (store.openCount > 0) {
                    throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + config.getPath());
                }
                store.deleted = true;
            }
            stores.remove(store.path);
            return true;
        }
    }

    // ---- tables and fields

    /** A record of a class that has no model class (yet): field name to value. */
    static final class Row extends HashMap<String, Object> {
    }

    static final class Column {
        final Class<?> type;
        final String linkClass;
        final boolean list;
        boolean required;

        Column(Class<?> type, String linkClass, boolean list, boolean required) {
            this.type = type;
            this.linkClass = linkClass;
            this.list = list;
            this.required = required;
        }

        boolean isLink() {
            return linkClass != null;
        }
    }

    static final class Table {
        String name;
        Class<?> type;
        String primaryKey;
        final List<Object> rows = new ArrayList<>();
        final Map<Object, Object> byKey = new HashMap<>();
        final LinkedHashMap<String, Column> columns = new LinkedHashMap<>();

        Table(String name) {
            this.name = name;
        }

        void reindex() {
            byKey.clear();
            if (primaryKey != null) for (Object row : rows) byKey.put(get(row, primaryKey), row);
        }
    }

    /** The stored fields of a model class (its own and its parents' up to RealmObject). */
    static final class Model {
        private static final Map<Class<?>, Model> models = new ConcurrentHashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Map<Field, Class<?>> backlinks = new LinkedHashMap<>();
        final Constructor<?> constructor;
        String primaryKey;

        static Model of(Class<?> type) {
            return models.computeIfAbsent(type, Model::new);
        }

        private Model(Class<?> type) {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    if (f.isAnnotationPresent(LinkingObjects.class)) {
                        backlinks.put(f, elementType(f));
                        continue;
                    }
                    fields.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f.getName();
                }
            }
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class \"" + type.getSimpleName() + "\" must declare a public constructor with no arguments if it contains custom constructors.", e);
            }
        }

        Object create() {
            try {
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new io.realm.exceptions.RealmException("Could not create an instance of " + constructor.getDeclaringClass().getName(), e);
            }
        }

        static Class<?> elementType(Field f) {
            if (f.getGenericType() instanceof ParameterizedType) {
                java.lang.reflect.Type t = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                if (t instanceof Class) return (Class<?>) t;
                if (t instanceof java.lang.reflect.WildcardType) return (Class<?>) ((java.lang.reflect.WildcardType) t).getUpperBounds()[0];
            }
            return Object.class;
        }
    }

    static Object get(Object row, String field) {
        if (row instanceof Row) return ((Row) row).get(field);
        Field f = Model.of(row.getClass()).fields.get(field);
        if (f == null) {
            Map<String, Object> extras = ((RealmObject) row).extras;
            return extras == null ? null : extras.get(field);
        }
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object row, String field, Object value) {
        if (row instanceof Row) {
            ((Row) row).put(field, value);
            return;
        }
        Field f = Model.of(row.getClass()).fields.get(field);
        if (f == null) {
            RealmObject o = (RealmObject) row;
            if (o.extras == null) o.extras = new HashMap<>();
            o.extras.put(field, value);
            return;
        }
        try {
            f.set(row, coerce(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object coerce(Object value, Class<?> type) {
        if (type == String.class && value != null) return value.toString();
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return value;
    }

    static Object defaultValue(Class<?> type, boolean required) {
        if (type == boolean.class || type == Boolean.class) return required ? false : null;
        if (type == String.class) return required ? "" : null;
        if (type == java.util.Date.class) return required ? new java.util.Date(0) : null;
        if (type == byte[].class) return required ? new byte[0] : null;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) return required ? coerce(0, type) : null;
        return null;
    }

    synchronized Table table(Class<?> type) {
        Table t = tables.get(type.getSimpleName());
        if (t != null && t.type == type) return t;
        if (t == null) {
            t = new Table(type.getSimpleName());
            tables.put(t.name, t);
        }
        t.type = type;
        Model model = Model.of(type);
        for (Map.Entry<String, Field> e : model.fields.entrySet()) {
            Class<?> c = e.getValue().getType();
            boolean required = c.isPrimitive() || e.getValue().isAnnotationPresent(Required.class) || e.getValue().isAnnotationPresent(PrimaryKey.class);
            String link = RealmModel.class.isAssignableFrom(c) ? c.getSimpleName() : null;
            boolean list = RealmList.class.isAssignableFrom(c);
            if (list) {
                Class<?> element = Model.elementType(e.getValue());
                link = RealmModel.class.isAssignableFrom(element) ? element.getSimpleName() : null;
            }
            if (!t.columns.containsKey(e.getKey())) t.columns.put(e.getKey(), new Column(c, link, list, required));
        }
        if (model.primaryKey != null) t.primaryKey = model.primaryKey;
        if (modelPackage == null) modelPackage = type.getPackage().getName();
        materialize();
        return t;
    }

    synchronized Table table(String className) {
        Table t = tables.get(className);
        if (t == null) {
            t = new Table(className);
            tables.put(className, t);
            Class<?> type = modelClass(className);
            if (type != null) return table(type);
        }
        return t;
    }

    synchronized Collection<Table> tables() {
        return new ArrayList<>(tables.values());
    }

    synchronized void removeTable(String className) {
        Table t = tables.remove(className);
        if (t != null) delete(new ArrayList<>(t.rows));
    }

    synchronized Table renameTable(String oldName, String newName) {
        Table t = table(oldName);
        tables.remove(oldName);
        t.name = newName;
        t.type = null;
        tables.put(newName, t);
        for (Table other : tables.values()) {
            for (Map.Entry<String, Column> e : other.columns.entrySet()) {
                Column c = e.getValue();
                if (oldName.equals(c.linkClass)) e.setValue(new Column(c.type, newName, c.list, c.required));
            }
        }
        return t;
    }

    private Class<?> modelClass(String className) {
        if (modelPackage == null) return null;
        try {
            Class<?> c = Class.forName(modelPackage + "." + className);
            return RealmObject.class.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Turns the records of classes known only by name into instances of their model classes. */
    synchronized void materialize() {
        IdentityHashMap<Object, Object> converted = new IdentityHashMap<>();
        for (Table t : tables.values()) {
            Class<?> type = t.type != null ? t.type : modelClass(t.name);
            if (type == null) continue;
            for (int i = 0; i < t.rows.size(); i++) {
                Object row = t.rows.get(i);
                if (row instanceof Row) {
                    RealmObject o = (RealmObject) Model.of(type).create();
                    o.store = this;
                    converted.put(row, o);
                    t.rows.set(i, o);
                }
            }
        }
        if (converted.isEmpty()) return;
        for (Map.Entry<Object, Object> e : converted.entrySet()) {
            for (Map.Entry<String, Object> f : ((Row) e.getKey()).entrySet()) {
                Object value = f.getValue();
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    list.store = this;
                    for (Object item : (RealmList<?>) value) list.items.add(converted.getOrDefault(item, item));
                    value = list;
                } else if (converted.containsKey(value)) {
                    value = converted.get(value);
                }
                set(e.getValue(), f.getKey(), value);
            }
        }
        for (Table t : tables.values()) {
            if (t.type == null && modelClass(t.name) != null) t.type = modelClass(t.name);
            t.reindex();
            for (Object row : t.rows) if (converted.containsValue(row)) bindBacklinks((RealmObject) row);
        }
        replaceReferences(converted);
    }

    // ---- writing

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** The stored object for the given one: itself when stored here, else a stored copy (updating the one with its primary key). */
    RealmObject copyOrUpdate(RealmObject object, IdentityHashMap<Object, Object> done, boolean update) {
        if (object.store == this) {
            if (object.removed) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            return object;
        }
        if (done == null) done = new IdentityHashMap<>();
        Object known = done.get(object);
        if (known != null) return (RealmObject) known;
        checkInTransaction();
        Table t = table(object.getClass());
        Model model = Model.of(object.getClass());
        RealmObject target = null;
        Object key = null;
        if (t.primaryKey != null) {
            key = get(object, t.primaryKey);
            synchronized (this) {
                target = (RealmObject) t.byKey.get(key);
            }
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        }
        boolean created = target == null;
        if (created) {
            target = (RealmObject) model.create();
            target.store = this;
        }
        done.put(object, target);
        for (Map.Entry<String, Field> e : model.fields.entrySet()) {
            Object value = get(object, e.getKey());
            if (value instanceof RealmObject) {
                value = copyOrUpdate((RealmObject) value, done, update);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                list.store = this;
                for (Object item : (RealmList<?>) value) {
                    list.items.add(item instanceof RealmObject ? copyOrUpdate((RealmObject) item, done, update) : item);
                }
                value = list;
            }
            set(target, e.getKey(), value);
        }
        if (object.extras != null) target.extras = new HashMap<>(object.extras);
        if (created) {
            synchronized (this) {
                t.rows.add(target);
                if (t.primaryKey != null) t.byKey.put(key, target);
            }
            bindBacklinks(target);
        }
        modCount++;
        return target;
    }

    /** A new stored object of the class, with the given primary key if the class has one. */
    <E extends RealmModel> E create(Class<E> type, Object primaryKey) {
        checkInTransaction();
        Table t = table(type);
        RealmObject o = (RealmObject) Model.of(type).create();
        if (t.primaryKey != null) {
            // With no key given, the object keeps whatever its primary key field already holds,
            // whereas Realm's createObject without a key throws for a class that has a primary
            // key.
            if (primaryKey == null && !Model.of(type).fields.containsKey(t.primaryKey)) throw new IllegalArgumentException("Primary key value is required");
            if (primaryKey != null) set(o, t.primaryKey, primaryKey);
            Object key = get(o, t.primaryKey);
            synchronized (this) {
                if (t.byKey.containsKey(key)) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        } else if (primaryKey != null) {
            throw new IllegalStateException(type.getSimpleName() + " does not have a primary key field");
        }
        o.store = this;
        for (Map.Entry<String, Field> e : Model.of(type).fields.entrySet()) {
            if (RealmList.class.isAssignableFrom(e.getValue().getType())) {
                RealmList<?> list = (RealmList<?>) get(o, e.getKey());
                if (list == null) set(o, e.getKey(), list = new RealmList<>());
                list.store = this;
            }
        }
        synchronized (this) {
            t.rows.add(o);
            if (t.primaryKey != null) t.byKey.put(get(o, t.primaryKey), o);
        }
        bindBacklinks(o);
        modCount++;
        @SuppressWarnings("unchecked") E e = (E) o;
        return e;
    }

    /** The object of the JSON: the stored one with its primary key (only the named fields change) or a new one. */
    Object fromJson(Class<?> type, JSONObject json) throws JSONException {
        checkInTransaction();
        Table t = table(type);
        Model model = Model.of(type);
        Object target = null;
        if (t.primaryKey != null) {
            if (!json.has(t.primaryKey)) throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + t.primaryKey + "'.");
            Object key = coerce(json.isNull(t.primaryKey) ? null : json.get(t.primaryKey), model.fields.get(t.primaryKey).getType());
            synchronized (this) {
                target = t.byKey.get(key);
            }
            if (target == null) target = create(type.asSubclass(RealmModel.class), key);
        } else {
            target = create(type.asSubclass(RealmModel.class), null);
        }
        for (Map.Entry<String, Field> e : model.fields.entrySet()) {
            if (!json.has(e.getKey()) || e.getKey().equals(t.primaryKey)) continue;
            Class<?> c = e.getValue().getType();
            Object value = json.isNull(e.getKey()) ? null : json.get(e.getKey());
            if (RealmList.class.isAssignableFrom(c)) {
                RealmList<Object> list = new RealmList<>();
                list.store = this;
                Class<?> element = Model.elementType(e.getValue());
                if (value != null) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object item = array.get(i);
                        list.items.add(item instanceof JSONObject ? fromJson(element, (JSONObject) item) : coerce(item, element));
                    }
                }
                value = list;
            } else if (RealmModel.class.isAssignableFrom(c)) {
                value = value == null ? null : fromJson(c, (JSONObject) value);
            } else {
                value = coerce(value, c);
            }
            set(target, e.getKey(), value);
        }
        modCount++;
        return target;
    }

    /** A new record of a class known by name (migrations). */
    Object createRow(Table t) {
        Object row;
        if (t.type != null) {
            RealmObject o = (RealmObject) Model.of(t.type).create();
            o.store = this;
            row = o;
        } else {
            row = new Row();
            for (Map.Entry<String, Column> e : t.columns.entrySet()) {
                Column c = e.getValue();
                ((Row) row).put(e.getKey(), c.list ? new RealmList<>() : c.isLink() ? null : defaultValue(c.type, c.required));
            }
        }
        synchronized (this) {
            t.rows.add(row);
        }
        modCount++;
        return row;
    }

    private void bindBacklinks(RealmObject object) {
        for (Map.Entry<Field, Class<?>> e : Model.of(object.getClass()).backlinks.entrySet()) {
            String field = e.getKey().getAnnotation(LinkingObjects.class).value();
            RealmQuery<?> query = new RealmQuery<>(this, null, e.getValue(), null);
            query.linkingTo(field, object);
            try {
                e.getKey().set(object, new RealmResults<>(query, false));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Removes the records and every link to them. */
    void delete(Collection<?> rows) {
        if (rows.isEmpty()) return;
        IdentityHashMap<Object, Object> gone = new IdentityHashMap<>();
        synchronized (this) {
            for (Object row : rows) {
                if (row instanceof RealmObject) ((RealmObject) row).removed = true;
                gone.put(row, null);
            }
            for (Table t : tables.values()) {
                if (t.rows.removeIf(gone::containsKey)) t.reindex();
            }
            replaceReferences(gone);
        }
        modCount++;
    }

    /** Points every link at the mapped object instead (removing links to objects mapped to null). */
    private synchronized void replaceReferences(IdentityHashMap<Object, Object> map) {
        for (Table t : tables.values()) {
            for (Map.Entry<String, Column> e : t.columns.entrySet()) {
                if (!e.getValue().isLink()) continue;
                for (Object row : t.rows) {
                    Object value = get(row, e.getKey());
                    if (value instanceof RealmList) {
                        @SuppressWarnings("unchecked") java.util.ListIterator<Object> it = ((RealmList<Object>) value).items.listIterator();
                        while (it.hasNext()) {
                            Object item = it.next();
                            if (!map.containsKey(item)) continue;
                            if (map.get(item) == null) it.remove();
                            else it.set(map.get(item));
                        }
                    } else if (value != null && map.containsKey(value)) {
                        set(row, e.getKey(), map.get(value));
                    }
                }
            }
        }
    }

    /** Ends a write: stores what the written objects newly link to, then tells the listeners. */
    void commit() {
        try {
            adoptLinks();
            modCount++;
        } finally {
            writeLock.unlock();
        }
        notifyListeners();
    }

    private void adoptLinks() {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (Table t : tables()) {
            List<String> links = new ArrayList<>();
            for (Map.Entry<String, Column> e : t.columns.entrySet()) if (e.getValue().isLink()) links.add(e.getKey());
            if (links.isEmpty()) continue;
            List<Object> rows;
            synchronized (this) {
                rows = new ArrayList<>(t.rows);
            }
            for (Object row : rows) {
                for (String field : links) {
                    Object value = get(row, field);
                    if (value instanceof RealmObject && ((RealmObject) value).store != this) {
                        set(row, field, copyOrUpdate((RealmObject) value, done, true));
                    } else if (value instanceof RealmList) {
                        @SuppressWarnings("unchecked") RealmList<Object> list = (RealmList<Object>) value;
                        list.store = this;
                        for (int i = 0; i < list.items.size(); i++) {
                            Object item = list.items.get(i);
                            if (item instanceof RealmObject && ((RealmObject) item).store != this) {
                                list.items.set(i, copyOrUpdate((RealmObject) item, done, true));
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- listeners

    /** A listener with what it last saw; called on the looper of the thread that added it. */
    private final class Registration {
        final Object target;
        final Object listener;
        final Realm owner;
        final Handler handler;
        List<Object> rows;
        List<List<Object>> prints;
        boolean active = true;

        Registration(Object target, Object listener) {
            this.target = target;
            this.listener = listener;
            this.owner = instances.get();
            Looper looper = Looper.myLooper();
            this.handler = looper == null ? null : new Handler(looper);
            if (target instanceof RealmResults) {
                rows = ((RealmResults<?>) target).evaluate();
                prints = prints(rows);
            } else if (target instanceof RealmObject) {
                prints = prints(Collections.singletonList(target));
            }
        }

        void post(Runnable call) {
            Runnable guarded = () -> {
                if (active) call.run();
            };
            // Without a looper the listener runs at once on the thread that committed, whereas
            // Realm throws IllegalStateException when a listener is added on a thread without a
            // looper.
            if (handler == null) guarded.run();
            else handler.post(guarded);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void changed() {
            if (target instanceof Realm) {
                post(() -> ((RealmChangeListener) listener).onChange(target));
            } else if (target instanceof RealmObject) {
                RealmObject o = (RealmObject) target;
                List<List<Object>> now = o.removed ? null : prints(Collections.singletonList(o));
                if (Objects.equals(now, prints)) return;
                prints = now;
                post(() -> ((RealmChangeListener) listener).onChange(o));
            } else {
                RealmResults<?> results = (RealmResults<?>) target;
                List<Object> newRows = results.evaluate();
                List<List<Object>> newPrints = prints(newRows);
                OrderedCollectionChangeSet changes = diff(rows, prints, newRows, newPrints);
                rows = newRows;
                prints = newPrints;
                if (changes == null) return;
                deliver(results, changes);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void deliver(RealmResults<?> results, OrderedCollectionChangeSet changes) {
            if (listener instanceof RealmChangeListener) post(() -> ((RealmChangeListener) listener).onChange(results));
            else post(() -> ((OrderedRealmCollectionChangeListener) listener).onChange(results, changes));
        }
    }

    private static List<List<Object>> prints(List<?> rows) {
        List<List<Object>> prints = new ArrayList<>(rows.size());
        for (Object row : rows) {
            List<Object> print = new ArrayList<>();
            if (row instanceof RealmObject) {
                for (String field : Model.of(row.getClass()).fields.keySet()) {
                    Object value = get(row, field);
                    if (value instanceof RealmList) {
                        List<Object> items = new ArrayList<>();
                        for (Object item : (RealmList<?>) value) items.add(item instanceof RealmModel ? new Same(item) : item);
                        value = items;
                    } else if (value instanceof RealmModel) {
                        value = new Same(value);
                    } else if (value instanceof byte[]) {
                        value = Arrays.toString((byte[]) value);
                    }
                    print.add(value);
                }
            }
            prints.add(print);
        }
        return prints;
    }

    /** Compares objects by identity. */
    private static final class Same {
        final Object object;

        Same(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Same && ((Same) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    private static OrderedCollectionChangeSet diff(List<Object> oldRows, List<List<Object>> oldPrints, List<Object> newRows, List<List<Object>> newPrints) {
        IdentityHashMap<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < oldRows.size(); i++) oldIndex.put(oldRows.get(i), i);
        IdentityHashMap<Object, Integer> newIndex = new IdentityHashMap<>();
        for (int i = 0; i < newRows.size(); i++) newIndex.put(newRows.get(i), i);
        List<Integer> deletions = new ArrayList<>(), insertions = new ArrayList<>(), changes = new ArrayList<>();
        for (int i = 0; i < oldRows.size(); i++) if (!newIndex.containsKey(oldRows.get(i))) deletions.add(i);
        for (int i = 0; i < newRows.size(); i++) {
            Integer old = oldIndex.get(newRows.get(i));
            if (old == null) insertions.add(i);
            else if (!oldPrints.get(old).equals(newPrints.get(i))) changes.add(i);
        }
        boolean moved = false;
        if (deletions.isEmpty() && insertions.isEmpty()) {
            for (int i = 0; i < newRows.size() && !moved; i++) moved = newRows.get(i) != oldRows.get(i);
        }
        if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty() && !moved) return null;
        return new OrderedCollectionChangeSet(OrderedCollectionChangeSet.State.UPDATE, ints(deletions), ints(insertions), ints(changes));
    }

    private static int[] ints(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }

    synchronized void addListener(Object target, Object listener) {
        registrations.add(new Registration(target, listener));
    }

    /** The first answer of a query run in the background: the listener hears of it once. */
    void addInitialListener(RealmResults<?> results, Object listener) {
        Registration r = new Registration(results, listener);
        synchronized (this) {
            registrations.add(r);
        }
        r.deliver(results, new OrderedCollectionChangeSet(OrderedCollectionChangeSet.State.INITIAL, new int[0], new int[0], new int[0]));
    }

    void addObjectListener(RealmObject object, Object listener) {
        addListener(object, listener);
    }

    synchronized void removeListener(Object target, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.target == target && (listener == null || r.listener == listener)) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized void removeListeners(Object target) {
        removeListener(target, null);
    }

    synchronized void removeListeners(Realm owner) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.owner == owner) {
                r.active = false;
                it.remove();
            }
        }
    }

    void notifyListeners() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration r : current) r.changed();
    }
}
