/*
 * A plain university username and password pair.
 */
package com.selnera.studo.home.mail.edit_credentials

data class SimpleUniCredentials(val username: String, val password: String)
