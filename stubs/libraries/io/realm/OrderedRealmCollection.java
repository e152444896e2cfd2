// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM):
// the list view shared by RealmList and RealmResults.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();

    boolean deleteAllFromRealm();
}
