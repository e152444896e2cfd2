// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
