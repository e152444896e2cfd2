package com.selnera.studo.home.todo

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.clickMenuItem
import com.selnera.studo.app.rows
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.todo.lists.TodoListsFragment
import com.selnera.studo.home.todo.tasks.TodoTasksFragment
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.BackendStandIn.Companion.bool
import com.selnera.studo.stubs.BackendStandIn.Companion.str
import com.selnera.studo.util.FragmentHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Todo lists and their tasks, kept on the backend. */
@RunWith(RobolectricTestRunner::class)
class TodoTest {
    /**
     * Assigned before every test from signInDemo's result.
     */
    private lateinit var user: BackendStandIn.User

    @Before
    fun signIn() {
        user = signInDemo()
    }

    /**
     * Null until the backend has a list of that name, which is why callers poll it with waitFor.
     */
    private fun listNamed(name: String) = user.todoLists.values.firstOrNull { it.str("name") == name }

    /**
     * Types text into the latest dialog's input and returns the dialog, so its buttons can be
     * checked or pressed.
     */
    private fun nameDialog(text: String): MaterialDialog =
        (ShadowDialog.getLatestDialog() as MaterialDialog).also { it.getInputField().setText(text) }

    /** The tasks screen of a list, opened from the list's row, with its menu item [menuItem] tapped. */
    private fun inListScreen(home: HomeActivity, title: String, menuItem: Int): Activity {
        // single throws unless exactly one lists fragment is visible.
        val lists = visible(home).filterIsInstance<TodoListsFragment>().single()
        rows(lists.requireView().findViewById(R.id.recyclerView)).first { it.findViewById<TextView>(R.id.title).text.toString() == title }.performClick()
        // Peek, not next: the intent stays queued, because remove below takes it again to deliver
        // the screen's result to Home.
        val screen = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).peekNextStartedActivityForResult().intent).setup().get()
        // icon_right opens the screen's menu, from which clickMenuItem picks menuItem.
        visible(screen).filterIsInstance<TodoTasksFragment>().single().requireView().findViewById<View>(R.id.icon_right).performClick()
        clickMenuItem(screen, menuItem)
        return screen
    }

    @Test
    fun listsFromTheDrawerAreCreatedRenamedDeletedRestoredAndTrashed() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
        // Finds the drawer position by the item's shown name; true fires the selection as a user
        // tap would.
        drawer.setSelectionAtPosition((0 until drawer.adapter.itemCount).first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == "To-dos" }, true)
        assertTrue(waitFor { visible(home).filterIsInstance<TodoListsFragment>().singleOrNull()?.view != null })
        val fab = visible(home).filterIsInstance<TodoListsFragment>().single().requireView().findViewById<View>(R.id.fab)

        fab.performClick()
        // The positive button stays disabled while the name is empty.
        assertFalse(nameDialog("").getActionButton(WhichButton.POSITIVE).isEnabled)
        ShadowDialog.getLatestDialog().dismiss()
        listOf("Exam prep", "Groceries").forEach { name ->
            fab.performClick()
            nameDialog(name).getActionButton(WhichButton.POSITIVE).performClick()
        }
        assertTrue(waitFor { listNamed("Exam prep") != null && listNamed("Groceries") != null })

        inListScreen(home, "Exam prep", R.id.editList)
        nameDialog("Exam revision").getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(waitFor { listNamed("Exam revision") != null })

        // Removing a list in its screen hands it back to the lists, which trash it and offer to undo
        fun remove(title: String) {
            val screen = inListScreen(home, title, R.id.removeList)
            // Home is paused while the list screen runs and resumed on return. receiveResult,
            // called in between, delivers the screen's result code and intent and takes the queued
            // request intent.
            controller.pause()
            shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            controller.resume()
        }
        remove("Exam revision")
        // Removal only sets deleted, so the list stays on the backend and the snackbar's undo can
        // clear the flag.
        assertTrue(waitFor { listNamed("Exam revision")?.bool("deleted") == true })
        home.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(waitFor { listNamed("Exam revision")?.bool("deleted") == false })

        remove("Groceries")
        assertTrue(waitFor { listNamed("Groceries")?.bool("deleted") == true })
        home.findViewById<View>(R.id.icon_right).performClick()
        clickMenuItem(home, R.id.openTrash)
        val trash = visible(home).filterIsInstance<TodoListsFragment>().single { it.params is TodoListsFragment.Params.Trash }
        // The trash shows only the deleted list, Groceries.
        assertEquals(listOf("Groceries"), rows(trash.requireView().findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.title).text.toString() })
        home.findViewById<View>(R.id.icon_right).performClick()
        clickMenuItem(home, R.id.trash)
        // Emptying the trash removes Groceries from the backend, leaving only Exam revision.
        assertTrue(waitFor { user.todoLists.values.map { it.str("name") } == listOf("Exam revision") })
    }

    @Test
    fun aDeepLinkedNewListIsSentWithItsFirstTaskAndTasksAreEditedTickedAndCleared() {
        val home = start(HomeActivity::class.java)
        // createNew with a listId and a listName opens the tasks screen of a list that is not yet
        // stored.
        App.performInAppDeeplinkWith(home, "com.selnera.studo://open?startScreen=todos&listId=list-1&createNew=true&listName=Groceries")
        val screen = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val tasks = visible(screen).filterIsInstance<TodoTasksFragment>().single().requireView()
        // Nothing is sent for the list until a task is saved.
        assertTrue(user.todoLists.isEmpty())
        fun task(description: String) = user.todoTasks.values.firstOrNull { it.str("taskDescription") == description }
        fun row(description: String) = rows(tasks.findViewById<RecyclerView>(R.id.recyclerView))
            .first { it.findViewById<TextView>(R.id.task_description)?.text?.toString() == description }

        tasks.findViewById<View>(R.id.fab).performClick()
        // Both tasks are typed into whichever dialog is latest, so the task dialog is expected to
        // be showing again after each save.
        listOf("Milk", "Bread").forEach { description ->
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.taskDescription).setText(description)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.saveTaskButton).performClick()
        }
        assertTrue(waitFor { task("Milk")?.str("listId") == "list-1" && task("Bread") != null })
        assertEquals("Groceries", user.todoLists["list-1"]?.str("name"))
        // A task dialog is still open after the saves and is dismissed before rows are tapped.
        ShadowDialog.getLatestDialog().dismiss()

        row("Milk").findViewById<View>(R.id.task_description).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.taskDescription).setText("Oat milk")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.saveTaskButton).performClick()
        // Editing renames the task in place, so Milk must be gone rather than kept beside Oat
        // milk.
        assertTrue(waitFor { task("Oat milk") != null && task("Milk") == null })

        row("Bread").findViewById<View>(R.id.checkbox).performClick()
        assertTrue(waitFor { task("Bread")?.bool("completed") == true })
        tasks.findViewById<View>(R.id.icon_right).performClick()
        clickMenuItem(screen, R.id.removeAllCompletedTasks)
        // Only the completed task is cleared.
        assertTrue(waitFor { user.todoTasks.values.map { it.str("taskDescription") } == listOf("Oat milk") })
    }
}
