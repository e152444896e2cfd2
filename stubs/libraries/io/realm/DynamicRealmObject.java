// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// a stored record read and written by field name.
package io.realm;

public class DynamicRealmObject {
    private final Object row;

    DynamicRealmObject(Object row) {
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) Store.get(row, fieldName);
    }

    public void set(String fieldName, Object value) {
        Store.set(row, fieldName, value);
    }

    public void setString(String fieldName, String value) {
        Store.set(row, fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        Store.set(row, fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        Store.set(row, fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        Store.set(row, fieldName, value);
    }

    public void setDouble(String fieldName, double value) {
        Store.set(row, fieldName, value);
    }
}
