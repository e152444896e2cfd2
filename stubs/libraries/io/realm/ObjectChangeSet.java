// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// what changed in one object, as given to a RealmObjectChangeListener.
package io.realm;

public interface ObjectChangeSet {
}
