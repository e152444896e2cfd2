// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// a list field of a model. Once its owner is stored, elements added to it are stored too.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<E> items = new ArrayList<>();
    transient Store store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        items.addAll(Arrays.asList(objects));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, adopt(element));
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, adopt(element));
    }

    @Override
    public E remove(int index) {
        // This removes the item with no write-transaction check, unlike Realm, which throws
        // IllegalStateException when a managed list changes outside a write transaction.
        modCount++;
        return items.remove(index);
    }

    @SuppressWarnings("unchecked")
    private E adopt(E element) {
        if (store != null && element instanceof RealmObject) return (E) store.copyOrUpdate((RealmObject) element, null, true);
        return element;
    }

    @Override
    public boolean isValid() {
        return store == null || !store.deleted;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        if (items.isEmpty()) return false;
        List<RealmObject> rows = new ArrayList<>();
        for (E e : items) rows.add((RealmObject) e);
        store.delete(rows);
        items.clear();
        return true;
    }

    public RealmQuery<E> where() {
        return RealmQuery.ofList(this);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
