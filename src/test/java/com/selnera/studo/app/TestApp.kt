package com.selnera.studo.app

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.selnera.studo.auth.applock.AppLockFragment
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.StandInServers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/**
 * Robolectric starts this in place of App (its "Test" + application class convention), in the tests
 * and the start command alike. It does what a device does for every new process and Robolectric
 * does not: each application starts as a fresh install (the process-wide state of the previous
 * test's application is dropped), the manifest's start-up providers (Firebase's and androidx
 * start-up's) are created before Application.onCreate, and the network is up. The app's hosts point
 * at the server stand-ins before the app starts.
 */
class TestApp : App() {
    override fun onCreate() {
        StandInServers.running
        startAsNewProcess()
        // A device names the application's process after its package (WorkManager runs work in that process only)
        if (applicationInfo.processName == null) applicationInfo.processName = packageName
        val connectivity = getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork
        Shadow.extract<ShadowConnectivityManager>(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            val shadow = Shadow.extract<ShadowNetworkCapabilities>(it)
            shadow.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadow.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadow.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
        super.onCreate()
    }

    /** Drops what the previous application of this JVM left in process-wide state, as a new process would. */
    private fun startAsNewProcess() {
        val appStatics = processClasses.flatMap { it.declaredFields.filter { field -> Modifier.isStatic(field.modifiers) } }.onEach { it.isAccessible = true }
        if (firstProcess.isEmpty()) {
            appStatics.forEach { firstProcess[it] = (it.get(null) as? Lazy<*>)?.let { lazy -> lazyField("initializer").get(lazy) } ?: it.get(null) }
        } else {
            if (chatManagerLazy.isInitialized()) chatManager.disconnect()
            if (parserManagerInitialized()) parserManager.disconnect()
            appStatics.forEach {
                val value = it.get(null)
                when {
                    value is Lazy<*> -> {
                        lazyField("_value").set(value, lazyField("_value").get(lazy {}))
                        lazyField("initializer").set(value, firstProcess[it])
                    }
                    value is MutableMap<*, *> && Modifier.isFinal(it.modifiers) -> value.clear()
                    !Modifier.isFinal(it.modifiers) -> it.set(null, firstProcess[it])
                }
            }
        }
        field(AppInitializer::class.java, "sInstance").set(null, null)
        field(WorkManagerImpl::class.java, "sDelegatedInstance").set(null, null)
        field(WorkManagerImpl::class.java, "sDefaultInstance").set(null, null)
        // The process lifecycle begins anew with the observer that this application's constructor added.
        val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
        val registry = ownerField("registry").get(owner) as LifecycleRegistry
        val observers = (field(LifecycleRegistry::class.java, "observerMap").get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>).map { it.key }
        ownerField("registry").set(owner, LifecycleRegistry(owner).apply { observers.lastOrNull()?.let { addObserver(it) } })
        ownerField("startedCounter").set(owner, 0)
        ownerField("resumedCounter").set(owner, 0)
        ownerField("pauseSent").set(owner, true)
        ownerField("stopSent").set(owner, true)
    }

    private fun parserManagerInitialized() =
        (field(App::class.java, "parserManager\$delegate").get(null) as Lazy<*>).isInitialized()

    private fun lazyField(name: String) = Class.forName("kotlin.SynchronizedLazyImpl").getDeclaredField(name).apply { isAccessible = true }

    private fun ownerField(name: String) = field(ProcessLifecycleOwner::class.java, name)

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    companion object {
        /** The classes whose static state belongs to the process. */
        private val processClasses = listOf(App::class.java, AppLockFragment::class.java, HomeActivity::class.java,
            Class.forName("com.selnera.studo.util.ThreadingKt"), Class.forName("com.google.android.material.snackbar.SnackbarManager"))

        /** Their static state as the first application of this JVM found it: values, and the lazies' initializers. */
        private val firstProcess = HashMap<Field, Any?>()
    }
}

/**
 * The device's connectivity service: a network is up, so a callback registered for it hears at once
 * that it is available, with its capabilities, on the service's own thread. (The forms without a
 * handler come here too.)
 */
@Implements(ConnectivityManager::class)
class DeviceConnectivityManager : ShadowConnectivityManager() {
    @Implementation
    override fun registerNetworkCallback(request: NetworkRequest, callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        super.registerNetworkCallback(request, callback, handler)
        announce(callback)
    }

    @Implementation
    override fun registerDefaultNetworkCallback(callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(callback, handler)
        announce(callback)
    }

    private fun announce(callback: ConnectivityManager.NetworkCallback) {
        val network = getActiveNetwork() ?: return
        val capabilities = getNetworkCapabilities(network)
        connectivityThread.execute {
            callback.onAvailable(network)
            if (capabilities != null) callback.onCapabilitiesChanged(network, capabilities)
        }
    }

    companion object {
        private val connectivityThread = Executors.newSingleThreadExecutor()
    }
}
