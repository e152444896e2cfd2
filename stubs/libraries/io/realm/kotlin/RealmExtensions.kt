// Stand-in for the Realm library's Kotlin extensions (its engine is native Android code and does not run on the JVM).
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)
