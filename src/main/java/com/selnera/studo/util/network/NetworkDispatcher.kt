/*
 * Stores outgoing HTTP requests as NetworkDispatchTask rows in Realm and sends them in later
 * passes. enqueueRaw builds a JSON payload holding the url plus either a body map or a JSON
 * object, and enqueue commits it before starting dispatch. Each dispatch pass runs inside
 * backoffExponential and holds a one-permit semaphore while it walks all stored tasks. Each task
 * is sent through App.networkManager.getRaw and checked by verifyResponse, then deleted on success
 * or has its retry counter raised on failure. A newer dispatch call makes older passes that have
 * not yet run stop early.
 */
package com.selnera.studo.util.network

import com.selnera.studo.app.App
import com.selnera.studo.db.NetworkDispatchTask
import com.selnera.studo.util.LegacyJsonHandler
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.toValueMap
import com.selnera.studo.util.extensions.initialize
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.toMapOfStringToString
import io.realm.Sort
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class NetworkDispatcher {
    private val maxRetryCount = 50
    /**
     * Each dispatch call takes a ticket from this counter, and a pass whose ticket is no longer
     * the latest stops. For example, if calls 1 and 2 both wait on the lock, pass 1 sees the index
     * is 2 and returns true without sending.
     */
    private val dispatchIndex = AtomicInteger(0)
    /**
     * A single permit lets only one pass read and update tasks at a time, and every exit path
     * releases it.
     */
    private val dispatchLock = Semaphore(1)

    enum class Kind {
        HttpBody, HttpJson, MailSend, MailMarkAsRead
    }

    fun enqueueRaw(url: String, bodyMap: Map<String, String>? = null) {
        val jsonObj = JSONObject().apply {
            put("url", url)
            // A null map is stored as an empty string, and optJSONObject("body") yields null for a
            // string, so dispatch then calls getRaw(url) without a body.
            put("body", if (bodyMap != null) JSONObject(bodyMap) else "")
        }
        enqueue(Kind.HttpBody, jsonObj)
    }

    fun enqueueRaw(url: String, jsonObj: JSONObject) {
        val jsonObjFCM = JSONObject().apply {
            put("url", url)
            put("json", jsonObj)
        }
        enqueue(Kind.HttpJson, jsonObjFCM)
    }

    private fun enqueue(kind: Kind, jsonObj: JSONObject) {
        // The task is committed before dispatch runs, so the query in dispatch already includes
        // it.
        runRealmTransaction {
            copyToRealm(
                (NetworkDispatchTask().initialize(kind.name, jsonObj))
            )
        }
        dispatch()
    }

    fun dispatch() {
        val currentDispatchIndex = dispatchIndex.incrementAndGet()

        backoffExponential {
            dispatchLock.acquire()
            if (currentDispatchIndex != dispatchIndex.get()) {
                // Abort this dispatch, as a new one has been started
                dispatchLock.release()
                return@backoffExponential true
            }
            // When offline, the pass ends with false without touching any task or retry counter.
            if (!App.hasInternetConnection) {
                MbLog.info("No internet connection available. Skipping dispatch.")
                dispatchLock.release()
                return@backoffExponential false
            }
            // A failing task only clears this flag, and the remaining tasks are still sent in the
            // same pass.
            var success = true
            try {
            runRealm {
                where(NetworkDispatchTask::class.java)
                    .sort("id", Sort.DESCENDING)
                    .findAll().forEach { task ->
                        if (!task.isValid) {
                            // The row was deleted from Realm after the query ran, so it is
                            // skipped.
                            MbLog.info("NetworkTask sent (but already deleted from realm)")
                            return@forEach
                        }

                        val networkTaskSuccess = when {
                            task.kind == Kind.HttpBody.name -> {
                                val url = task.data["url"] as String
                                val body = task.data.optJSONObject("body")?.toMapOfStringToString()
                                    ?.toValueMap()
                                val response = if (body == null) {
                                    App.networkManager.getRaw(url)
                                } else {
                                    App.networkManager.getRaw(url, body)
                                }
                                verifyResponse(response, url)
                            }
                            task.kind == Kind.HttpJson.name -> {
                                val url = task.data["url"] as String
                                val json = task.data.getJSONObject("json")
                                verifyResponse(App.networkManager.getRaw(url, json), url)
                            }
                            else -> {
                                // Unknown NetworkTask
                                MbLog.error("Unknown NetworkTask kind: ${task.kind}")
                                false
                            }
                        }
                        // Each result is written in its own transaction after the request returns.
                        // isValid is checked again because the row may have been deleted while the
                        // request was in flight.
                        executeTransaction {
                            when {
                                !task.isValid -> MbLog.info("NetworkTask sent (but already deleted from realm)")
                                networkTaskSuccess -> {
                                    MbLog.info("NetworkTask sent: id=${task.id}, kind=${task.kind}")
                                    task.deleteFromRealm()
                                }
                                else -> {
                                    success = false
                                    task.retryCounter++
                                    if (task.retryCounter == 10 || task.retryCounter == 30 || task.retryCounter > maxRetryCount) {
                                        MbLog.apply {
                                            info("NetworkTask: id=${task.id}, kind=${task.kind}, data=${task.dataRaw}")
                                            warning("NetworkTask failed ${task.retryCounter} times!${if (task.retryCounter > maxRetryCount) " Deleting it ..." else ""}")
                                        }
                                        if (task.retryCounter > maxRetryCount) {
                                            task.deleteFromRealm()
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
            } finally {
                dispatchLock.release()
            }
            // This is also true when a newer dispatch started during this pass, which leaves any
            // failed tasks to that newer pass.
            return@backoffExponential (success || currentDispatchIndex != dispatchIndex.get())
        }
    }

    /**
     * Null or empty replies count as failures and "OK" counts as success. Any other reply is
     * parsed as ClientSettingsUpdate, and the result is whatever verifyAndPersist returns. A parse
     * or persist exception is logged with the url and reply and gives false.
     */
    fun verifyResponse(response: String?, url: String): Boolean {
        return if (response.isNullOrEmpty()) {
            false
        } else if (response == "OK") {
            true
        } else {
            try {
                LegacyJsonHandler.gson.fromJson(response, ClientSettingsUpdate::class.java).verifyAndPersist()
            } catch (e: Exception) {
                MbLog.info("$url\n$response")
                MbLog.error(e)
                false
            }
        }
    }
}
