// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// an object with this primary key value is already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
