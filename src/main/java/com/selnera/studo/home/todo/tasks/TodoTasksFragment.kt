package com.selnera.studo.home.todo.tasks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.setColorRes
import com.mikepenz.iconics.utils.setPaddingDp
import com.mikepenz.iconics.utils.setSizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeTodoTasksFragmentBinding
import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.home.todo.lists.TodoListsEditBottomSheet
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.toolbar.StandardToolbar
import kotlinx.parcelize.Parcelize

class TodoTasksFragment : MbBindingFragment<HomeTodoTasksFragmentBinding>() {

    override val binderInflater = HomeTodoTasksFragmentBinding::inflate
    override val analyticsScreenName: String?
        get() = TodoTasksFragment::class.simpleName

    private val todoModel = TodoModel(realm)
    private lateinit var params: Params
    private lateinit var todoList: ClientTodoList

    @Parcelize
    class Params(
        val listId: String,
        val isTemporaryClientSideList: Boolean = false,
    ) : MbFragment.AbstractMbParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Both values are required: a missing params bundle or an unknown list id throws here
         * rather than leaving the lateinit fields unset.
         */
        params = getMbParams<Params>()!!
        todoList = todoModel.getTodoList(params.listId)!!
    }

    override fun onDestroy() {
        // A temporary list that is left without any task is deleted when the fragment goes away,
        // so opening and closing it leaves nothing behind.
        if (params.isTemporaryClientSideList) {
            if (todoModel.getTodoListTasks(todoList.id).size == 0)
                todoModel.deleteTemporaryClientSiteListFromRealm(todoList.id)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener added in onViewCreated; without this, each recreated view would add
        // another one that still updates the old binding.
        todoList.removeAllChangeListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mbActivity!!.enableMaterialContainerTransformForTargetActivity(
            MbActivity.TransitionSharedElement(binding.root, "root_${params.listId}")
        )

        todoList.addChangeListener { t, _ ->
            if (t.isValid)
                updateToolbar(t)
        }
        // The change listener only fires on later changes, so the toolbar is filled once here.
        updateToolbar(todoList)

        // RecyclerView
        binding.recyclerView.adapter = TodoTasksAdapter(
            todoModel,
            this,
            binding.recyclerView,
            params.isTemporaryClientSideList,
            params.listId
        )
            .withDataChangeListener(binding.emptyView)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.applyBottomNavigationBarPadding()

        // FAB
        binding.fab.setImageDrawable(
            IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_add).apply {
                colorRes = R.color.Text
                sizeDp = 64
                paddingDp = 16
            }
        )
        binding.fab.applyBottomNavigationBarMargin(applyOnFullscreen = false, oneShot = true)
        binding.fab.setOnClickListener {
            TodoTaskEditBottomSheet(
                this,
                todoModel,
                params.isTemporaryClientSideList,
                TodoTaskEditBottomSheet.Mode.Create(params.listId)
            )
                .show()
        }

        if (params.isTemporaryClientSideList) {
            binding.emptyViewTextView.text = requireContext().getString(R.string.todo_tasks_empty)
        } else {
            binding.emptyViewTextView.text = requireContext().getString(R.string.todo_lists_tasks_empty)
        }

        // Called last so the enter transition starts only after the toolbar, list and empty text
        // are set up.
        postponeAndStartEnterTransition(view)
    }

    private fun updateToolbar(todoList: ClientTodoList) {
        StandardToolbar(mbActivity!!, binding.toolbar.toolbar)
            .emoji(todoList.emoji)
            .text(todoList.name)
            .withIconRight(
                GoogleMaterial.Icon.gmd_more_vert,
                R.string.todo_lists_manage_lists,
                R.color.Text.getColor(),
                20
            ) {
                showPopupMenu()
            }
            .withUpNavigation {
                closeFragment()
            }
    }

    private fun showPopupMenu() {
        val menu: PopupMenu = PopupMenu(
            requireContext(),
            mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.toolbarRightIcon),
            0,
            0,
            R.style.CustomPopupMenuStyle
        )
        menu.menuInflater.inflate(R.menu.todo_lists_tasks_edit_toolbar, menu.menu)

        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.assistant -> {
                    App.triggerSupport(requireContext(), true)
                }

                R.id.removeAllCompletedTasks -> {
                    todoModel.deleteAllCompletedTasks(params.listId)
                }

                R.id.editList -> {
                    TodoListsEditBottomSheet(
                        requireContext(),
                        TodoListsEditBottomSheet.Mode.Edit(params.listId),
                        todoModel,
                    )
                        .show()
                }

                R.id.removeList -> {
                    // The list is not deleted here: its id is handed back as the activity result
                    // under "listIdToDelete" for the caller to act on.
                    mbActivity!!.setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("listIdToDelete", params.listId)
                    )
                    closeFragment()
                }

                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        menu.show()
    }
}
