// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM).
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
