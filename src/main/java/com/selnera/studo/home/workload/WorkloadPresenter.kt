package com.selnera.studo.home.workload

/**
 * The workload screen of one course: its title is the course's name.
 */
class WorkloadPresenter<V : WorkloadContract.View, M : WorkloadContract.Model>(model: M) :
    WorkloadContract.Presenter<V, M>(model) {

    override fun attachView(view: V, courseId: String) {
        super.attachView(view)
        view.setToolbarTitle(model.getCourseName(realm, courseId) ?: "")
    }
}
