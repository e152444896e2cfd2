/*
 * The kind of background task run; BackgroundTask keeps its name in taskTypeRaw.
 */
package com.selnera.studo.db

enum class BackgroundTaskType {
    PERIODIC, TEST
}
