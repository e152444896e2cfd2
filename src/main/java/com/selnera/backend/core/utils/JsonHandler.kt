/*
 * Default handler that uses the shared settings with no extra configuration.
 */
package com.selnera.backend.core.utils

object JsonHandler : AbstractJsonHandler({})
