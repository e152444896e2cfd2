// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM).
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
