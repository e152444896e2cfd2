package com.selnera.studo.home.todo

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.selnera.studo.R
import com.selnera.studo.home.HomeTestSupport.fragment
import com.selnera.studo.home.HomeTestSupport.host
import com.selnera.studo.home.HomeTestSupport.signInDemo
import com.selnera.studo.home.HomeTestSupport.waitUntil
import com.selnera.studo.home.todo.lists.TodoListsFragment
import com.selnera.studo.home.todo.tasks.TodoTasksFragment
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.selnera.studo.stubs.BackendStandIn.Companion.str

/** Jobs 41 and 42: todo lists and their tasks, kept on the backend. */
@RunWith(RobolectricTestRunner::class)
class TodoTest {
    private lateinit var user: BackendStandIn.User

    @Before
    fun signIn() {
        user = signInDemo()
    }

    @Test
    fun newListIsShownAndSentToTheBackend() {
        val activity = host(FragmentHostActivity.Params.TodoLists)
        val fragment = activity.fragment<TodoListsFragment>()
        fragment.requireView().findViewById<android.view.View>(R.id.fab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Exam prep")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        assertTrue(waitUntil { user.todoLists.values.any { it.str("name") == "Exam prep" } })
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun deepLinkedNewListIsSentWithItsFirstTask() {
        val home = Robolectric.buildActivity(FragmentHostActivity::class.java).get() as MbActivity
        TodoDeeplinkHandler(home).handleTodoDeeplink(mapOf("listId" to "list-1", "createNew" to "true", "listName" to "Groceries"))
        val next = shadowOf(home).nextStartedActivity
        val params = next.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) as FragmentHostActivity.Params.TodoTasks
        val fragment = host(params).fragment<TodoTasksFragment>()
        assertTrue(user.todoLists.isEmpty())

        fragment.requireView().findViewById<android.view.View>(R.id.fab).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.taskDescription).setText("Milk")
        sheet.findViewById<android.view.View>(R.id.saveTaskButton).performClick()

        assertTrue(waitUntil { user.todoTasks.values.any { it.str("taskDescription") == "Milk" && it.str("listId") == "list-1" } })
        assertEquals("Groceries", user.todoLists["list-1"]?.str("name"))
    }
}
