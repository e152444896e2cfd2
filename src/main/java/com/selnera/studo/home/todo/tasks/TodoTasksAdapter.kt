package com.selnera.studo.home.todo.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.db.ClientTodoTask
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.util.extensions.DiffableAdapterItem
import com.selnera.studo.util.extensions.update
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.observe
import io.realm.RealmResults

/**
 * isTemporaryClientSideList is passed unchanged to every edit bottom sheet this adapter opens.
 */
class TodoTasksAdapter(val todoModel: TodoModel,
                       val fragment: TodoTasksFragment,
                       val recyclerView: RecyclerView,
                       val isTemporaryClientSideList: Boolean,
                       listId: String,
) : MbAdapter<TodoTaskAdapterItem>() {
    /**
     * refresh rebuilds items in place, and every position lookup in this adapter reads from it.
     */
    private val items: MutableList<TodoTaskAdapterItem> = mutableListOf()
    override fun getItems() = items

    /**
     * This is declared before the init block so the query already exists when the first refresh
     * runs. Each change callback from the observed results rebuilds the items.
     */
    private val todoTaskItems: RealmResults<ClientTodoTask> = todoModel
            .getTodoListTasks(listId)
            .observe(fragment, this, recyclerView, onChange = { _, _ ->
                refresh()
            })

    init {
        refresh()
    }

    /**
     * The numbers 0 and 1 must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return when (item) {
            is ClientTodoTask -> 0
            is SeparatorItem -> 1
            else -> throw IllegalStateException("Unknown item type for item: $item")
        }
    }

    /**
     * Each key joins an identity with the class name. All separators share one key, so the list is
     * built with at most one separator.
     */
    override fun getItemId(item: TodoTaskAdapterItem): String {
        return when (item) {
            is ClientTodoTask -> item.id
            is SeparatorItem -> "separator-item"
            else -> throw IllegalStateException("Unknown item type")
        } + item::class.java.name
    }

    /**
     * Each bind registers the tap action again, so a reused row opens the task now at its
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TodoTaskViewHolder -> {
                val item = items[position] as ClientTodoTask

                val todoTaskView = holder.itemView as TodoTaskView
                // Events are bound in the default non-read-only mode, so the overdue label is
                // never drawn in this list.
                todoTaskView.bind(item, todoModel)
                todoTaskView.onTaskClick { showTaskEditBottomSheet(item.id, isTemporaryClientSideList) }
            }
            is SeparatorItemViewHolder -> {
            }
            else -> throw IllegalStateException("Unknown ViewHolder: $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // The row is built with the fragment's context, and requireContext throws if the
                // fragment is not attached.
                val todoTaskView = TodoTaskView(fragment.requireContext())

                TodoTaskViewHolder(todoTaskView)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.todo_separator_row, parent, false)

                SeparatorItemViewHolder(view)
            }
            else -> throw IllegalStateException("Unknown Item type ($viewType)")
        }
    }

    private fun showTaskEditBottomSheet(taskId: String, isTemporaryClientSideList: Boolean) {
        TodoTaskEditBottomSheet(
                fragment,
                todoModel,
                isTemporaryClientSideList,
                TodoTaskEditBottomSheet.Mode.Edit(taskId)
        ).show()
    }

    protected fun refresh() {
        // The old list is copied before clearing, so update still has the previous contents to
        // compare.
        val oldItems = items.toList()
        val tasks = todoTaskItems.copyFromRealm()

        // Copied tasks are split by completion, keeping query order within each group.
        val (completedTasks, incompleteTasks) = tasks.partition { it.completed }
        items.clear()
        items.addAll(incompleteTasks)
        // For example, two incomplete tasks and one completed task give four items with the
        // separator third. With no incomplete tasks there is no separator, and with no completed
        // tasks the separator comes last.
        if (incompleteTasks.isNotEmpty()) {
            items.add(SeparatorItem())
        }
        items.addAll(completedTasks)

        update(oldItems, items)
    }

    companion object

    class TodoTaskViewHolder(itemView: TodoTaskView) : RecyclerView.ViewHolder(itemView)

    class SeparatorItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SeparatorItem : TodoTaskAdapterItem {
        /**
         * A constant identity and always-equal contents make a separator match the previous
         * separator as the same unchanged item.
         */
        override val diffIdentifier: String = "SeparatorItem"

        override fun areContentsTheSame(other: DiffableAdapterItem<TodoTaskAdapterItem>) = true
    }
}
