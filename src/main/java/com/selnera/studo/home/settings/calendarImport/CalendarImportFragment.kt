/*
 * Shows the calendar-import settings screen as the view half of a presenter/model pair: a list of
 * action tiles and imported feeds, plus dialogs for URL input, loading, feed options and renaming.
 * The presenter is attached when the view is created and detached in onDestroyView, and pushes
 * feeds and dialog requests back through the contract methods. The URL dialog and loading dialog
 * take turns: showLoadingDialog hides the input dialog, hideLoadingDialog reshows it, and
 * showImportResponse dismisses it. Most of these callbacks run their UI work inside runOnUiThread,
 * so the presenter need not call them from the main thread.
 */
package com.selnera.studo.home.settings.calendarImport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.views

class CalendarImportFragment : HomeFragment<RecyclerViewBinding>(), CalendarImportContract.View {

    override fun title(): String = getString(R.string.settings_calendar_import_text)

    override val analyticsScreenName: String?
        get() = null

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
        RecyclerViewBinding::inflate

    override fun iconLeftAction(): (() -> Unit) = { closeFragment() }

    /**
     * Created with the fragment instance, so it survives view recreation; attachView and
     * detachView bind it to each new view.
     */
    private val presenter = CalendarImportPresenter<CalendarImportFragment, CalendarImportModel>(
        CalendarImportModel()
    )

    /**
     * Nullable because it is built per view in onViewLazilyCreated and cleared in onDestroyView;
     * the !! uses assume a live view.
     */
    private var adapter: CalendarImportAdapter? = null

    private var loadingDialog: MaterialDialog? = null
    /**
     * Holds the most recent URL dialog so later calls can hide it, reshow it, or reach its
     * TextInputLayout.
     */
    private var urlInputDialog: MaterialDialog? = null

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attachView(this@CalendarImportFragment)

        // The shared layout has a refresh wrapper, but this screen has nothing to pull-refresh.
        binding.refreshLayout.isEnabled = false
        adapter = CalendarImportAdapter()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        // Preset all tiles
        adapter!!.onButtonClicked { button ->
            when (button.id) {
                // Tile buttons are told apart by view id; any other id is ignored.
                R.id.moreInfoButton -> presenter.onMoreInfo(requireContext())
                R.id.importCalendarButton -> presenter.onImportCalendar()
            }
        }

        // Preset all imported calendar listeners
        adapter!!.onSingleCalendarClicked { feed -> showSelectItemDialog(feed) }
    }

    override fun onDestroyView() {
        // Pairs with attachView and the new adapter in onViewLazilyCreated, so a recreated view
        // starts with a fresh adapter and attachment.
        presenter.detachView()
        adapter = null
        super.onDestroyView()
    }

    override fun setCalendarFeeds(calendarFeeds: List<CalendarFeed>) {
        runOnUiThread {
            val calendarFeedItems = calendarFeeds.map {
                // Invalid feeds get null details instead of a count; for a valid feed with 12
                // events, the format string is filled with 12.
                val calendarEventCountString = if (it.valid) {
                    String.format(
                        getString(R.string.calendar_import_feed_events),
                        presenter.model.getEventCountForCalendarFeed(realm, it.id)
                    )
                } else {
                    null
                }

                CalendarImportItem.SingleCalendarItem(
                    calendarFeed = it,
                    calendarDetails = calendarEventCountString
                )
            }

            adapter!!.addAll(calendarFeedItems)
        }
    }

    /**
     * A null response means success and shows the success string; any other value is shown as the
     * message itself. The input dialog closes either way.
     */
    override fun showImportResponse(response: String?) {
        urlInputDialog?.dismiss()
        if (response != null) {
            toast(response)
        } else {
            toast(getString(R.string.calendar_import_successful))
        }
    }

    /**
     * The input dialog is dismissed (a hidden one stays hidden when shown again after its button
     * dismissed it), so hideLoadingDialog can show it again with the typed URL still in it.
     */
    override fun showLoadingDialog() {
        runOnUiThread {
            // Replaces the loadingDialog reference, so only the latest loading dialog is dismissed
            // later.
            loadingDialog = DialogManager.showCalendarImportingDialog(requireContext())
            urlInputDialog?.dismiss()
        }
    }

    override fun hideLoadingDialog() {
        runOnUiThread {
            loadingDialog?.dismiss()
            urlInputDialog?.show()
        }
    }

    override fun showSelectItemDialog(calendarFeed: CalendarFeed) {
        // Lists every CalendarClickAction entry. Rename opens a second dialog with the current
        // name as its message, and delete goes straight to the presenter without a confirmation.
        DialogManager.showCalendarFeedOptionsDialog(
            context = requireContext(),
            message = calendarFeed.name,
            actions = CalendarClickAction.entries.toTypedArray(),
        ) { calendarAction ->
            when (calendarAction) {
                CalendarClickAction.RENAME -> {
                    DialogManager.showCalendarRenameDialog(
                        context = requireContext(),
                        message = calendarFeed.name,
                        callback = { newName ->
                            presenter.onRenameCalendarFeed(calendarFeed.id, newName)
                        }
                    )
                }

                CalendarClickAction.DELETE -> {
                    presenter.onDeleteCalendarFeed(calendarFeed.id)
                }
            }
        }
    }

    override fun showTextInputDialog(
        onCallback: ((url: String) -> Unit)?,
        onTextChangedListener: ((inputLayout: TextInputLayout) -> Unit)?
    ) {
        runOnUiThread {
            // Replaces any earlier dialog reference, so later error and loading calls act on this
            // dialog.
            urlInputDialog = DialogManager.showImportIcalDialog(
                context = requireContext(),
                callback = onCallback,
                onTextChangedListener = onTextChangedListener
            )
        }
    }

    override fun showTextInputError(error: String) {
        // Returns quietly when there is no dialog or its custom view is not a ViewGroup; single
        // expects exactly one TextInputLayout among the children.
        val inputLayout = (urlInputDialog?.getCustomView() as? ViewGroup)?.views?.single { it is TextInputLayout }
                as? TextInputLayout ?: return

        inputLayout.error = error
    }

    override fun hideTextInputError() {
        runOnUiThread {
            val inputLayout = (urlInputDialog?.getCustomView() as? ViewGroup)?.views?.single { it is TextInputLayout }
                    as? TextInputLayout ?: return@runOnUiThread

            // Setting the error to null clears the message shown under the field.
            inputLayout.error = null
        }
    }
}
