// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the classes of the store, by name.
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(store, store.table(className));
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema(store, store.table(className));
    }

    public void remove(String className) {
        store.removeTable(className);
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        return new RealmObjectSchema(store, store.renameTable(oldClassName, newClassName));
    }
}
