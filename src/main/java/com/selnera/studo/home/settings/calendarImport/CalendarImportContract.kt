/*
 * Declares the MVP parts of the calendar import settings screen. The presenter receives user
 * actions such as more info, import, delete and rename. The model reads and writes calendar feeds
 * and their events through a Realm the caller passes in. The view shows the feed list, a loading
 * dialog, a dialog for one feed, and a text input dialog with its error text.
 */
package com.selnera.studo.home.settings.calendarImport

import android.content.Context
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.util.mb.MbMvpModel
import com.selnera.studo.util.mb.MbMvpPresenter
import com.selnera.studo.util.mb.MbMvpView
import io.realm.Realm
import io.realm.RealmResults

interface CalendarImportContract {

    interface View : MbMvpView {
        fun setCalendarFeeds(calendarFeeds: List<CalendarFeed>)

        /**
         * Null reports a successful import, anything else is the message of a failed one.
         */
        fun showImportResponse(response: String?)

        fun showLoadingDialog()

        fun hideLoadingDialog()

        fun showSelectItemDialog(calendarFeed: CalendarFeed)

        /**
         * Both callbacks are nullable, so the dialog can be shown without reacting to the entered
         * URL or to text changes.
         */
        fun showTextInputDialog(
            onCallback: ((url: String) -> Unit)?,
            onTextChangedListener: ((inputLayout: TextInputLayout) -> Unit)?
        )

        fun showTextInputError(error: String)

        fun hideTextInputError()
    }

    interface Model : MbMvpModel {
        fun getCalendarFeedsAsync(realm: Realm): RealmResults<CalendarFeed>

        fun getEventCountForCalendarFeed(realm: Realm, feedId: String): Long

        fun deleteCalendarFeed(realm: Realm, feedId: String)

        fun renameCalendarFeed(realm: Realm, feedId: String, newName: String)

        /**
         * Takes a feed together with its events, the same pair a FeedImportResponse carries after
         * a fetch.
         */
        fun insertOrUpdateCalendarFeed(realm: Realm, calendarFeed: CalendarFeed, events: List<CalendarEvent>)
    }

    abstract class Presenter<V : View, M : Model>(model: M) : MbMvpPresenter<V, M>(model) {
        abstract fun onMoreInfo(context: Context)

        abstract fun onImportCalendar()

        abstract fun onDeleteCalendarFeed(calendarFeedId: String)

        abstract fun onRenameCalendarFeed(calendarFeedId: String, name: String)
    }
}
