package com.selnera.studo.home.todo.tasks

import com.selnera.studo.util.extensions.DiffableAdapterItem

/**
 * A row of a list's tasks: a task or the separator before the completed ones.
 */
interface TodoTaskAdapterItem : DiffableAdapterItem<TodoTaskAdapterItem>
