// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the live answer of a query; it is worked out again whenever the store has changed, and its
// iterator walks a snapshot (so objects may be changed or deleted while iterating).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private boolean async;
    private List<Object> rows;
    private int evaluatedAt;
    private boolean frozen;

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        this.async = async;
    }

    List<Object> evaluate() {
        Store store = query.store;
        if (frozen) return rows;
        if (rows == null || evaluatedAt != store.modCount || store.writeLock.isHeldByCurrentThread()) {
            evaluatedAt = store.modCount;
            rows = query.evaluate();
        }
        return rows;
    }

    private List<Object> current() {
        return frozen || rows != null && evaluatedAt == query.store.modCount ? rows : evaluate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) current().get(index);
    }

    @Override
    public int size() {
        return evaluate().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return (Iterator<E>) new ArrayList<>(evaluate()).iterator();
    }

    @Override
    public boolean isValid() {
        return !query.store.deleted && (query.realm == null || !query.realm.isClosed());
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    /** Results that no longer change, holding detached copies of the objects as they are now. */
    public RealmResults<E> freeze() {
        RealmResults<E> frozenResults = new RealmResults<>(query, false);
        frozenResults.frozen = true;
        // The rows here are detached copies of the objects, whereas Realm's frozen results belong
        // to a frozen Realm and hold frozen managed objects.
        frozenResults.rows = new ArrayList<>(Realm.detachAll(evaluate()));
        return frozenResults;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        query.store.checkInTransaction();
        List<Object> all = evaluate();
        if (all.isEmpty()) return false;
        query.store.delete(new ArrayList<>(all));
        return true;
    }

    public boolean deleteFirstFromRealm() {
        query.store.checkInTransaction();
        List<Object> all = evaluate();
        if (all.isEmpty()) return false;
        query.store.delete(java.util.Collections.singletonList(all.get(0)));
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.store, query.realm, query.type, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    public Number max(String fieldName) {
        return RealmQuery.aggregate(evaluate(), fieldName, 1);
    }

    public Number min(String fieldName) {
        return RealmQuery.aggregate(evaluate(), fieldName, -1);
    }

    public Number sum(String fieldName) {
        return RealmQuery.aggregate(evaluate(), fieldName, 0);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    private void addListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (async) {
            async = false;
            query.store.addInitialListener(this, listener);
        }
        else {
            query.store.addListener(this, listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener here removes every listener of these results, whereas Realm throws
        // IllegalArgumentException for a null listener.
        query.store.removeListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // A null listener here also removes every listener of these results, whereas Realm throws
        // IllegalArgumentException.
        query.store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.store.removeListeners(this);
    }
}
