package com.selnera.studo.home.todo.lists

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.doOnPreDraw
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.HomeTodoListsFragmentBinding
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.getTextView
import com.selnera.studo.util.mb.extensions.showWithLog
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import kotlinx.parcelize.Parcelize

class TodoListsFragment : HomeFragment<HomeTodoListsFragmentBinding>() {
    override val analyticsScreenName: String?
        get() = TodoListsFragment::class.simpleName
    override val binderInflater = HomeTodoListsFragmentBinding::inflate

    companion object {
        const val LIST_ID_TO_DELETE_REQUEST_CODE = 1
        const val LIST_ID_TO_DELETE_RESULT_IDENTIFIER = "listIdToDelete"
    }

    /**
     * Id set by onActivityResult and consumed once in onResume.
     */
    var listIdToDelete: String? = null

    @Parcelize
    open class Params(
        override val position: Int?,
        override val shouldAutoInflate: Boolean
    ) : HomeParams() {
        @Parcelize
        class Overview(
            override val position: Int? = null,
            override val shouldAutoInflate: Boolean = true
        ) : Params(position, shouldAutoInflate)

        @Parcelize
        class Trash(
            override val position: Int? = null,
            override val shouldAutoInflate: Boolean = true
        ) : Params(position, shouldAutoInflate)
    }

    lateinit var params: Params

    private val todoModel = TodoModel(realm)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Params must be present in the arguments; a fragment created without them fails here.
        params = getMbParams(Params::class.java)!!
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK answer to LIST_ID_TO_DELETE_REQUEST_CODE stores an id. Missing data
        // leaves it null, and then nothing is deleted. The deletion itself waits until onResume.
        if (resultCode == Activity.RESULT_OK && requestCode == LIST_ID_TO_DELETE_REQUEST_CODE) {
            listIdToDelete = data?.getStringExtra(LIST_ID_TO_DELETE_RESULT_IDENTIFIER)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

        // The pending id is cleared before deleting, so a later onResume does not delete the same
        // list again or show a second snackbar.
        listIdToDelete?.let { id ->
            listIdToDelete = null
            todoModel.deleteTodoList(id)

            runOnUiThreadIfAttached {
                Snackbar.make(binding.coordinatorLayout, requireContext().getString(R.string.listeGeloescht), Snackbar.LENGTH_LONG)
                    .apply {
                        getTextView().setTextColor(R.color.colorAccent.getColor())

                        // Undo restores the list from the trash
                        setAction(R.string.rueckgaengig) {
                            todoModel.updateTodoList(id) { deleted = false }
                        }
                    }
                    .showWithLog()
            }
        }
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.recyclerView.adapter = TodoListsAdapter(todoModel, this, binding.recyclerView).apply {
            withDataChangeListener(binding.emptyView)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.applyBottomNavigationBarPadding()

        when (params) {
            is Params.Overview -> {
                binding.fab.setImageDrawable(
                    IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_add).apply {
                        colorRes = R.color.backgroundColor
                        sizeDp = 64
                        paddingDp = 16
                    }
                )
                binding.fab.applyBottomNavigationBarMargin(false, true)
                binding.fab.setOnClickListener {
                    TodoListsEditBottomSheet(requireContext(), TodoListsEditBottomSheet.Mode.Create, todoModel).show()
                }

                binding.emptyViewEmoji.text = "🗒"
                binding.emptyViewTextView.text = requireContext().getString(R.string.keineListen)
                binding.trashInfoView.gone()
            }

            is Params.Trash -> {
                (mbActivity as? HomeActivity)?.setToolbarNavigationUpAction()
                binding.fab.gone()
                binding.emptyViewEmoji.text = "🗑"
                binding.emptyViewTextView.text = requireContext().getString(R.string.keineGeloeschtenListen)

                binding.trashInfoView.visible()
                binding.trashInfoView.applyBottomNavigationBarMargin()

                // Keep the last list items visible above the trash info view
                binding.trashInfoView.doOnPreDraw {
                    // doOnPreDraw fires once, after the info view has been measured. Its height is
                    // added on top of the navigation bar padding applied earlier, so that padding
                    // call must stay before this one.
                    binding.recyclerView.updatePadding(bottom = binding.recyclerView.paddingBottom + it.height)
                }
            }
        }

        postponeAndStartEnterTransition(view)
    }

    override fun title(): String {
        return when (params) {
            is Params.Overview -> requireContext().getString(R.string.listen)
            is Params.Trash -> requireContext().getString(R.string.geloeschteListen)
            else -> {
                // Params is open rather than sealed, so other subclasses can reach this branch.
                // They are logged and get an empty title.
                MbLog.error("Unknown params type: $params")
                ""
            }
        }
    }

    override fun iconLeftAction(): () -> Unit = { closeFragment() }

    override fun iconRight(): IconAction {
        return IconAction(
            GoogleMaterial.Icon.gmd_more_vert, R.string.optionen, R.color.white.getColor(), 20
        ) {
            runOnUiThreadIfAttached {
                showPopupMenu()
            }
        }
    }

    private fun showPopupMenu() {
        // The popup is anchored to the menu button in the activity's window. This is only reached
        // through runOnUiThreadIfAttached, so the activity is expected to be present.
        val menu = PopupMenu(
            requireContext(),
            mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.menuButton),
            0,
            0,
            R.style.PopupMenu
        )

        when (params) {
            is Params.Overview -> menu.menuInflater.inflate(R.menu.menu_todo_lists, menu.menu)
            is Params.Trash -> menu.menuInflater.inflate(R.menu.menu_todo_list_trash, menu.menu)
            else -> {
                MbLog.error("Unknown params type: $params")
                // With unknown params no menu is inflated and nothing is shown.
                return
            }
        }

        menu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // Empties the trash of deleted lists; the Overview menu has no such item.
                R.id.trash -> todoModel.emptyTodoListTrash()
                R.id.openTrash -> {
                    // Clears this fragment's exit transition before it is replaced by the trash
                    // view.
                    setExitTransition(null)
                    val fragment = TodoListsFragment::class.java.getDeclaredConstructor().newInstance()
                    // The new instance receives Trash params, so it opens as the trash view with
                    // no add button.
                    fragment.arguments = Bundle().apply { putParcelable("params", Params.Trash()) }
                    (activity as MbActivity).addFragment(
                        fragment,
                        addToBackStack = true,
                        transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
                        sharedElements = emptyList()
                    )
                }
                R.id.help -> App.triggerSupport(requireContext(), true)
                else -> return@setOnMenuItemClickListener false
            }
            // True marks the click as handled. Unknown item ids return false instead.
            true
        }

        menu.show()
    }
}
