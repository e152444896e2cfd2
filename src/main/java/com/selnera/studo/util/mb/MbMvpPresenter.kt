/*
 * Presenter base holding a model and an attached view; its realm opens lazily on first use, and
 * detachView closes it only if it was opened.
 */
package com.selnera.studo.util.mb

import io.realm.Realm

abstract class MbMvpPresenter<V : MbMvpView, M : MbMvpModel>(val model: M) {
    var view: V? = null
        private set
    private val realmLazy = lazy { MbRealm.instance() }
    val realm: Realm by realmLazy

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
        if (realmLazy.isInitialized()) realm.close()
    }
}
