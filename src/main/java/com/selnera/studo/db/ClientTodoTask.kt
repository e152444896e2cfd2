package com.selnera.studo.db

import com.selnera.studo.home.todo.tasks.TodoTaskAdapterItem
import com.selnera.studo.util.extensions.DiffableAdapterItem
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClientTodoTask : RealmObject(), MbRealmObject, TodoTaskAdapterItem {
    override val primaryKey: String
        get() = id

    @PrimaryKey
    var id: String = ""
    var uniId: String = ""
    var listId: String = ""
    var taskDescription: String = ""
    var note: String = ""
    var completed: Boolean = false
    var createdDate: Long = 0
    var deadlineDate: Long = 0
    var reminderDate: Long = 0
    var source: String = ""

    override val diffIdentifier: String
        get() = id

    /**
     * uniId, listId, createdDate and source are not compared, so a change to only those does not
     * count as a content change. An adapter item of any other type never matches.
     */
    override fun areContentsTheSame(other: DiffableAdapterItem<TodoTaskAdapterItem>): Boolean {
        return other is ClientTodoTask
                && other.taskDescription == taskDescription
                && other.note == note
                && other.completed == completed
                && other.deadlineDate == deadlineDate
                && other.reminderDate == reminderDate
    }
}
