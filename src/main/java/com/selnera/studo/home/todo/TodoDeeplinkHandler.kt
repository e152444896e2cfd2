package com.selnera.studo.home.todo

import android.content.Intent

import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm

class TodoDeeplinkHandler(
    val activity: MbActivity
) {

    fun handleTodoDeeplink(userInfos: Map<String, String>) {
        val todoListId = userInfos["listId"]

        // With no list id there is no list to prepare, so it shows the overview instead; the
        // return keeps the code below from running with a null id.
        if (todoListId == null) {
            val params = FragmentHostActivity.Params.TodoLists
            activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
                params.let {
                    putExtra(MbActivity.PARAMS, params)
                }
            })
            return
        }

        // Create a local todo list item if requested and not present on the device yet.
        runRealm {
            val model = TodoModel(this)
            // Kotlin's nullable toBoolean gives true only for "true", in any case; a missing key
            // or any other text counts as false.
            val createNew = userInfos["createNew"].toBoolean()
            if (createNew && model.getTodoList(todoListId) == null) {
                val todoList = ClientTodoList().apply {
                    id = todoListId
                    name = userInfos["listName"].orEmpty()
                }
                // skipApi keeps this creation on the device only, so no editList request is queued
                // for it.
                model.createTodoList(todoList, skipApi = true)
            }

            // If the todo list is in the trash, restore it
            if (model.isTodoListDeleted(todoListId) == true) {
                model.updateTodoList(todoListId) {
                    it.deleted = false
                }
            }
        }

        activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
            // isTemporaryClientSideList is passed as true even when the list already existed
            // before this deeplink.
            FragmentHostActivity.Params.TodoTasks(
                listId = todoListId,
                isTemporaryClientSideList = true
            ).let {
                putExtra(MbActivity.PARAMS, it)
            }
        })
    }

}
