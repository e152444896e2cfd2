/*
 * MVP contract of the workload screen: the presenter is attached with a course id, the model looks
 * up that course's name, and the view shows it as the toolbar title.
 */
package com.selnera.studo.home.workload

import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView
import io.realm.Realm

interface WorkloadContract {

    interface View : MbMvpView {
        fun setToolbarTitle(text: String)
    }

    interface Model : MbMvpModel {
        fun getCourseName(realm: Realm, courseId: String): String?
    }

    abstract class Presenter<V : View, M : Model>(model: M) : MbMvpPresenter<V, M>(model) {
        abstract fun attachView(view: V, courseId: String)
    }
}
