/*
 * Backs the calendar-import settings screen. While a view is attached, it watches the stored
 * calendar feeds and pushes each change to that view. An import goes through a text-input dialog,
 * then a fetch off the UI thread, then a handler that returns to the UI thread to update the
 * dialogs and store the result. Delete and rename queue a backend request, then change the local
 * copy at once.
 */
package com.selnera.studo.home.settings.calendarImport

import android.content.Context
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import io.realm.RealmResults
import org.json.JSONObject

class CalendarImportPresenter<V : CalendarImportContract.View, M : CalendarImportContract.Model>(model: M) : CalendarImportContract.Presenter<V, M>(model) {
    /**
     * Kept only so detachView can remove the listener; null while no view is attached.
     */
    private var calendarFeeds: RealmResults<CalendarFeed>? = null

    override fun attachView(view: V) {
        super.attachView(view)

        // The query is asynchronous, so the feeds reach the view through this listener rather than
        // directly.
        calendarFeeds = model.getCalendarFeedsAsync(realm).apply {
            addChangeListener { calendarFeeds, _ ->
                view.setCalendarFeeds(calendarFeeds)
            }
        }
    }

    override fun detachView() {
        super.detachView()
        // Stops updates from reaching a detached view; clearing the field lets a later attachView
        // start fresh.
        calendarFeeds?.removeAllChangeListeners()
        calendarFeeds = null
    }

    override fun onMoreInfo(context: Context) {
        WebFragment.open(context, "https://app.example/faq/import-custom-calendar", false)
    }

    override fun onImportCalendar() {
        // The second callback clears any input error left by an earlier server failure.
        view?.showTextInputDialog(::onImportCalendarPositive, {
            view?.hideTextInputError()
        })
    }

    private fun onImportCalendarPositive(calendarImportUrl: String) {
        view?.showLoadingDialog()

        // The fetch runs off the UI thread while the loading dialog shows; each callback switches
        // back with runOnUiThread before touching the view or model.
        runAsync {
            val completionHandler = object : CalendarImportCompletionHandler {
                override fun onFailure(error: CalendarImportError, errorMessage: String?) {
                    runOnUiThread {
                        view?.hideLoadingDialog()
                        when (error) {
                            CalendarImportError.UNKNOWN_ERROR -> view?.showImportResponse(App.instance.getString(R.string.general_error_unknown))
                            CalendarImportError.NO_CONNECTION -> view?.showImportResponse(App.instance.getString(R.string.conection_error_no_network))
                            // Server errors stay on the input so the URL can be corrected; a null
                            // or empty message falls back to the generic string.
                            CalendarImportError.SERVER_ERROR -> view?.showTextInputError(errorMessage?.emptyToNull()
                                    ?: App.instance.getString(R.string.import_error_server_error))
                        }
                    }
                }

                override fun onSuccess(feedImportResponse: FeedImportResponse) {
                    runOnUiThread {
                        view?.hideLoadingDialog()
                        // The response must carry a calendar feed; its events are stored along
                        // with it.
                        model.insertOrUpdateCalendarFeed(realm, feedImportResponse.calendarFeed!!, feedImportResponse.events)
                        view?.showImportResponse(null)
                    }
                }
            }

            CalendarImport.fetchCalendarFeed(calendarImportUrl, completionHandler = completionHandler)
        }
    }

    override fun onDeleteCalendarFeed(calendarFeedId: String) {
        // The request is only queued; the local delete below does not wait for it.
        App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/calendarFeedImport/delete", JSONObject().apply {
            put("calendarFeedId", calendarFeedId)
        })
        model.deleteCalendarFeed(realm, calendarFeedId)
    }

    override fun onRenameCalendarFeed(calendarFeedId: String, name: String) {
        // Same order as delete: queue the rename, then apply it locally right away.
        App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/calendarFeedImport/rename", JSONObject().apply {
            put("calendarFeedId", calendarFeedId)
            put("name", name)
        })
        model.renameCalendarFeed(realm, calendarFeedId, name)
    }
}
