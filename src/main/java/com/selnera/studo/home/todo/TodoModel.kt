package com.selnera.studo.home.todo

import com.selnera.studo.app.App
import com.selnera.studo.db.ClientTodoList
import com.selnera.studo.db.ClientTodoTask
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.toJSONArray
import com.selnera.studo.util.toJSONObject

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import org.json.JSONObject

class TodoModel(
    private val realm: Realm,
) {

    private fun clearTrashedListsApiCall() {
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/todo/clearTrashedLists",
            JSONObject(),
        )
    }

    private fun deleteTodoTasksApiCall(taskIds: List<String>) {
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/todo/deleteTasks",
            JSONObject().apply {
                put("taskIds", taskIds.toJSONArray())
            },
        )
    }

    /**
     * createNew tells the backend whether this is a new list or an edit; it sends a serialised
     * copy of the list.
     */
    private fun editTodoListApiCall(list: ClientTodoList, createNew: Boolean) {
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/todo/editList",
            JSONObject().apply {
                put("list", list.copyFromRealm().toJSONObject())
                put("createNew", createNew)
            },
        )
    }

    private fun editTodoTaskApiCall(task: ClientTodoTask, createNew: Boolean) {
        App.networkDispatcher.enqueueRaw(
            "${App.STUDO_BACKEND}/api/v1/todo/editTask",
            JSONObject().apply {
                put("task", task.copyFromRealm().toJSONObject())
                put("createNew", createNew)
            },
        )
    }

    /**
     * With skipApi the list exists only locally until sendClientSideTodoListToApi is called.
     */
    fun createTodoList(todoList: ClientTodoList, skipApi: Boolean = false) {
        realm.executeTransaction {
            it.insert(todoList)
        }
        if (!skipApi) {
            MbLog.info("Send todo list(id:${todoList.id} to API.")
            sendClientSideTodoListToApi(todoList)
        }
    }

    fun createTodoTask(todoTask: ClientTodoTask) {
        realm.executeTransaction {
            it.insert(todoTask)
        }
        // Every new task is sent with createNew set to true.
        editTodoTaskApiCall(todoTask, true)
    }

    fun deleteAllCompletedTasks(listId: String) {
        // Delete tasks locally, then on the server
        realm.where(ClientTodoTask::class.java)
            .equalTo(ClientTodoTask::listId.name, listId)
            .equalTo(ClientTodoTask::completed.name, true)
            .findAll()
            .let {
                // The ids are collected before deleting, because Realm objects can no longer be
                // read once they are removed.
                val taskIds = it.map { task -> task.id }
                realm.executeTransaction { _ ->
                    it.deleteAllFromRealm()
                }
                // If no task is completed, the request still goes out with an empty id array.
                deleteTodoTasksApiCall(taskIds)
            }
    }

    /**
     * Removes the list only locally and sends nothing; it pairs with lists created with skipApi.
     */
    fun deleteTemporaryClientSiteListFromRealm(listId: String) {
        val todoList = getTodoList(listId) ?: return
        realm.executeTransaction {
            todoList.deleteFromRealm()
        }
    }

    /**
     * Soft delete: the list then shows up in getTodoLists(deleted = true), and the server gets the
     * flag through editList.
     */
    fun deleteTodoList(listId: String) {
        val todoList = getTodoList(listId) ?: return
        realm.executeTransaction {
            todoList.deleted = true
        }
        editTodoListApiCall(todoList, false)
    }

    /**
     * Unlike lists, a task is removed locally for good; the server gets a one-element id list.
     */
    fun deleteTodoTask(taskId: String) {
        val task = getTodoTask(taskId) ?: return
        realm.executeTransaction {
            task.deleteFromRealm()
        }
        deleteTodoTasksApiCall(listOf((taskId)))
    }

    /**
     * Removes every trashed list locally, then asks the server to clear its trash.
     */
    fun emptyTodoListTrash() {
        realm.executeTransaction {
            getTodoLists(deleted = true).deleteAllFromRealm()
        }
        clearTrashedListsApiCall()
    }

    fun getTodoList(listId: String): ClientTodoList? {
        return realm.where(ClientTodoList::class.java)
            .equalTo(ClientTodoList::id.name, listId)
            .findFirst()
    }

    /**
     * Newest tasks come first.
     */
    fun getTodoListTasks(listId: String): RealmResults<ClientTodoTask> {
        return realm.where(ClientTodoTask::class.java)
            .equalTo(ClientTodoTask::listId.name, listId)
            .sort(ClientTodoTask::createdDate.name, Sort.DESCENDING)
            .findAll()
    }

    fun getTodoLists(deleted: Boolean = false): RealmResults<ClientTodoList> {
        return realm.where(ClientTodoList::class.java)
            .equalTo(ClientTodoList::deleted.name, deleted)
            .sort(ClientTodoList::createdDate.name, Sort.DESCENDING)
            .findAll()
    }

    fun getTodoTask(taskId: String): ClientTodoTask? {
        return realm.where(ClientTodoTask::class.java)
            .equalTo(ClientTodoTask::id.name, taskId)
            .findFirst()
    }

    /**
     * Returns null when no list has this id, which callers must tell apart from false.
     */
    fun isTodoListDeleted(listId: String): Boolean? {
        return getTodoList(listId)?.deleted
    }

    fun sendClientSideTodoListToApi(todoList: ClientTodoList) {
        editTodoListApiCall(todoList, true)
    }

    /**
     * Does nothing if the task is unknown.
     */
    fun setTodoTaskCompleted(taskId: String, completed: Boolean) {
        val todoTask = getTodoTask(taskId) ?: return
        realm.executeTransaction {
            todoTask.completed = completed
        }
        editTodoTaskApiCall(todoTask.copyFromRealm(), false)
    }

    /**
     * updateAction runs inside the transaction so it may change the managed list. The whole list
     * is then sent as an edit, and unknown ids are silently ignored.
     */
    fun updateTodoList(listId: String, updateAction: (ClientTodoList) -> Unit) {
        val todoList = getTodoList(listId) ?: return

        realm.executeTransaction {
            updateAction(todoList)
        }

        editTodoListApiCall(todoList, false)
    }

    /**
     * Takes a receiver lambda, so callers can write fields directly, for example completed = true.
     */
    fun updateTodoTask(taskId: String, updateAction: ClientTodoTask.() -> Unit) {
        val todoTask = getTodoTask(taskId) ?: return

        realm.executeTransaction {
            updateAction(todoTask)
        }

        editTodoTaskApiCall(todoTask, false)
    }
}
