package com.selnera.studo.home.todo.lists

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.extensions.observe

/**
 * The todo lists, or those in the trash. A tap opens a list's tasks; in the trash it restores the
 * list.
 */
class TodoListsAdapter(
    val todoModel: TodoModel,
    val fragment: TodoListsFragment,
    val recyclerView: RecyclerView,
) : MbAdapter<ClientTodoList>() {

    private val isTrash = fragment.params is TodoListsFragment.Params.Trash

    private val todoLists = todoModel.getTodoLists(deleted = isTrash).observe(fragment, this, recyclerView, false)

    override fun getItems(): List<ClientTodoList> = todoLists

    override fun getItemId(item: ClientTodoList): String = item.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TodoListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_text_two_line, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val todoList = todoLists[position] ?: return
        (holder as TodoListViewHolder).bind(todoList)
    }

    private inner class TodoListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)

        fun bind(todoList: ClientTodoList) {
            // Empty parts are dropped before joining, so a list with no emoji shows just its name
            // without a leading space; for example "A" and "Exams" give "A Exams".
            title.text = listOf(todoList.emoji, todoList.name).filter { it.isNotEmpty() }.joinToString(" ")
            val openTasks = todoModel.getTodoListTasks(todoList.id).count { !it.completed }
            // Only tasks that are not completed are counted, and zero shows the empty-tasks string
            // instead of "0".
            subtitle.text = if (openTasks == 0) fragment.getString(R.string.todo_tasks_empty) else openTasks.toString()

            val listId = todoList.id
            itemView.setOnClickListener {
                if (isTrash) {
                    todoModel.updateTodoList(listId) { it.deleted = false }
                } else {
                    val intent = Intent(fragment.requireContext(), FragmentHostActivity::class.java)
                        .putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.TodoTasks(listId))
                    @Suppress("DEPRECATION")
                    fragment.startActivityForResult(intent, TodoListsFragment.LIST_ID_TO_DELETE_REQUEST_CODE)
                }
            }
        }
    }
}
