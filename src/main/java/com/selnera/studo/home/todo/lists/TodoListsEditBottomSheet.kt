/*
 * Builds and shows a MaterialDialog with one text input, where the mode decides the title, the
 * prefilled text and what saving does.
 */
package com.selnera.studo.home.todo.lists

import android.content.Context
import android.text.InputType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.selnera.studo.R
import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.home.todo.TodoModel
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbRealm

/**
 * Asks for the name of a todo list: a new one in [Mode.Create], or a new name for the list
 * [Mode.Edit.listId].
 */
class TodoListsEditBottomSheet(
    val context: Context,
    val mode: Mode,
    val todoModel: TodoModel,
) {
    sealed class Mode {
        object Create : Mode()
        class Edit(val listId: String) : Mode()
    }

    fun show(): MaterialDialog {
        // In Edit mode the current name is prefilled; Create mode, or an id with no list behind
        // it, starts from an empty field.
        val currentName = (mode as? Mode.Edit)?.let { todoModel.getTodoList(it.listId)?.name } ?: ""
        return MaterialDialog(context).show {
            title(res = if (mode is Mode.Edit) R.string.todo_lists_manage_lists else R.string.listen)
            input(prefill = currentName, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) { _, text ->
                val name = text.toString().trim()
                when (mode) {
                    is Mode.Create -> todoModel.createTodoList(ClientTodoList().apply {
                        // A new list gets a generated object id and the current time in
                        // milliseconds as its creation date.
                        id = MbRealm.generateObjectId()
                        this.name = name
                        createdDate = System.currentTimeMillis()
                    })
                    is Mode.Edit -> todoModel.updateTodoList(mode.listId) { it.name = name }
                }
            }
            positiveButton(R.string.save)
            negativeButton(R.string.cancel)
            applyMaterialDialogThemeColors()
        }
    }
}
