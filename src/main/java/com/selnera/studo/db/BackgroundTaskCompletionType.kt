/*
 * The outcome of a background task run; BackgroundTask stores it by its name.
 */
package com.selnera.studo.db

enum class BackgroundTaskCompletionType {
    SUCCESS, FAILURE, CANCELLED
}
