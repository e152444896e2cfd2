// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM): the model marker.
package io.realm;

public interface RealmModel {
}
