// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the store seen by class and field names, as a migration sees it.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class DynamicRealm {
    private final Store store;
    private final RealmSchema schema;

    DynamicRealm(Store store) {
        this.store = store;
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes every object of the class; the class stays in the schema. */
    public void delete(String className) {
        store.checkInTransaction();
        Store.Table table = store.table(className);
        List<Object> rows;
        synchronized (store) {
            rows = new ArrayList<>(table.rows);
        }
        store.delete(rows);
    }
}
