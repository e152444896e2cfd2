// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the store cannot be opened as configured (for example with another encryption key).
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public enum Kind {
        ACCESS_ERROR
    }

    private final Kind kind;

    public RealmFileException(Kind kind, String message) {
        super(message);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
