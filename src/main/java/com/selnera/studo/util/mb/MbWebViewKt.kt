/*
 * Classifies an exception by scanning it together with every throwable that exceptionAndAllCauses
 * returns for it.
 */
package com.selnera.studo.util.mb

import com.selnera.studo.util.extensions.exceptionAndAllCauses

fun Exception.isMissingWebViewExtensionException(): Boolean {
    // Matches on the simple class name string, so no compile-time reference to that exception type
    // is needed.
    return exceptionAndAllCauses.any { it.javaClass.simpleName == "MissingWebViewPackageException" }
}

fun Exception.isWebViewException(): Boolean {
    // Returns true when any throwable's message, or any class name in its stack frames, contains
    // "WebView", matched case-sensitively.
    return exceptionAndAllCauses.any { it.message?.contains("WebView") == true || it.stackTrace.any { "WebView" in it.className } }
}
