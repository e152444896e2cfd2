package com.selnera.studo.util.mb.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.util.extensions.notifyDataSetChanged
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.runOnUiThread
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import org.json.JSONObject

/**
 * Runs [block] with a Realm instance of the default configuration, which is closed afterwards. The
 * block gets the instance both as receiver and as parameter.
 */
fun <T> runRealm(block: Realm.(Realm) -> T): T {
    val realm = MbRealm.tryRealm { Realm.getDefaultInstance() }
    try {
        return realm.block(realm)
    } finally {
        realm.close()
    }
}

/**
 * Like [runRealm], inside a write transaction (or the one already running on this thread).
 */
fun runRealmTransaction(block: Realm.(Realm) -> Unit) = runRealm { realm ->
    if (realm.isInTransaction) realm.block(realm)
    else realm.executeTransaction { realm.block(realm) }
}

/**
 * Runs [block] on the main thread once the transaction running now, if any, is over.
 */
fun Realm.runAfterTransactionOnUiThread(block: () -> Unit) {
    if (isInTransaction) runDelayedOnUiThread(0L, block) else runOnUiThread(block)
}

/**
 * An unmanaged copy of this object; an object that is not managed is already one.
 */
fun <T : RealmModel> T.copyFromRealm(): T =
    if (io.realm.RealmObject.isManaged(this)) runRealm { copyFromRealm(this@copyFromRealm) } else this

fun <T : RealmModel> RealmResults<T>.copyFromRealm(): List<T> = runRealm { copyFromRealm(this@copyFromRealm) }

/**
 * Stores [list] (objects of [clazz] or their JSON) and deletes the other stored objects of [clazz]:
 * those of [uniId] when it is given, all of them otherwise. Call it inside a transaction.
 */
fun <T : RealmModel> Realm.copyAndDelete(list: List<Any>, clazz: Class<T>, uniId: String?) =
    genericCopyAndDelete(list, clazz) { if (uniId != null) equalTo("uniId", uniId) else this }

/**
 * Stores [list] (objects of [clazz] or their JSON) and deletes the stored objects that [query]
 * selects and that are not in the list. Call it inside a transaction.
 */
fun <T : RealmModel> Realm.genericCopyAndDelete(list: List<Any>, clazz: Class<T>, query: RealmQuery<T>.() -> RealmQuery<T>) {
    val kept = list.map { item ->
        @Suppress("UNCHECKED_CAST")
        if (item is JSONObject) createOrUpdateObjectFromJson(clazz, item) else copyToRealmOrUpdate(item as T)
    }.toSet()
    where(clazz).query().findAll().filter { it !in kept }.forEach { io.realm.RealmObject.deleteFromRealm(it) }
}

/**
 * Keeps [adapter] up to date with these results while [fragment] lives. On each change [cancel] runs
 * first; then [onChange] gets the results and the change set, or, without it, the adapter is notified
 * (item by item when [isChangeSetEnabled]); [onInitialized] runs last. Returns these results.
 */
fun <T : RealmModel> RealmResults<T>.observe(
    fragment: Fragment,
    adapter: RecyclerView.Adapter<*>,
    recyclerView: RecyclerView,
    isChangeSetEnabled: Boolean = false,
    cancel: (() -> Unit)? = null,
    onChange: ((RealmResults<T>, OrderedCollectionChangeSet) -> Unit)? = null,
    onInitialized: (() -> Unit)? = null,
): RealmResults<T> {
    val listener = OrderedRealmCollectionChangeListener<RealmResults<T>> { results, changeSet ->
        if (!fragment.isAdded) return@OrderedRealmCollectionChangeListener
        cancel?.invoke()
        if (onChange != null) {
            onChange(results, changeSet)
        } else {
            @Suppress("UNCHECKED_CAST")
            val viewHolderAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Notifying while the list lays out throws, so it waits for the layout then.
            if (recyclerView.isComputingLayout) recyclerView.post { viewHolderAdapter.notifyDataSetChanged(null) }
            else viewHolderAdapter.notifyDataSetChanged(changeSet.takeIf { isChangeSetEnabled })
        }
        onInitialized?.invoke()
    }
    addChangeListener(listener)
    fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            removeChangeListener(listener)
        }
    })
    return this
}
