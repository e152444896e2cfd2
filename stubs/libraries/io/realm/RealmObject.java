// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the base of the model classes. A managed object is the stored record itself (see Store).
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Store store;
    transient boolean removed;
    /** Values of fields that a migration gave the record and its class does not have. */
    transient java.util.Map<String, Object> extras;

    public Realm getRealm() { return store == null ? null : store.instances.get(); }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addChangeListener((E) this, listener);
    }

    public final void removeAllChangeListeners() {
        removeAllChangeListeners(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        RealmObject o = (RealmObject) object;
        return o.store == null || (!o.removed && !o.store.deleted);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return ((RealmObject) object).store != null;
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmObject o = (RealmObject) object;
        if (o.store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (o.removed) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        o.store.delete(java.util.Collections.singletonList(o));
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        RealmObject o = (RealmObject) object;
        if (o.store == null) throw new IllegalArgumentException("Only managed objects can have listeners.");
        o.store.addObjectListener(o, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        RealmObject o = (RealmObject) object;
        if (o.store != null) o.store.removeListeners(o);
    }
}
