/* Stand-in for the native mail library, which has no build for this host: an empty shared
 * library, so that loading it by name succeeds; the com.zalvafen classes in stubs/libraries do
 * the work in Java. */
