package com.selnera.studo.util.mb

import com.selnera.studo.app.App
import java.util.Calendar
import java.util.Date

/**
 * Determines whether the user should be prompted to change the phone number settings
 * after the SIM operator changed.
 */
object MbNetworkChangePromptHelper {
    private fun getSimOperatorCodeToName(): String? {
        val simOperatorCode = MbSysinfo.simOperatorCode ?: return null
        // Code and name are joined without a separator, e.g. "12345" + "Net" gives "12345Net".
        return simOperatorCode + MbSysinfo.simOperatorName
    }

    private fun isOperatorChanged(): Boolean {
        if (!MbSysinfo.isSimCardReady) return false
        val currentOperator = getSimOperatorCodeToName() ?: return false

        MbLog.info("Saved operator: ${App.settings.registeredNetworkOperatorCodeAndName}, Current operator: $currentOperator")
        return  currentOperator != App.settings.registeredNetworkOperatorCodeAndName
    }

    /**
     * Only the last two timestamps at which the current operator configuration was kept are considered.
     *
     * @return True if it has been kept at least twice and both of the last two times lie within the last 6 months, False if not
     */
    private fun isSimOperatorKeptTwiceInSixMonths(): Boolean {
        val operator = getSimOperatorCodeToName()
        val currentTime = Calendar.getInstance()
        // Calendar clamps the day, e.g. Aug 31 minus six months gives the last day of February.
        currentTime.add(Calendar.MONTH, -6)
        val sixMonthAgoInMilliSeconds = currentTime.timeInMillis

        // lastTwoEntries is either the two newest timestamps or null when fewer than two exist. A
        // null operator finds no entry and also yields null.
        val lastTwoEntries: List<Long>? = App.settings.simOperatorConfigurationToKeepTimestamps[operator]?.sorted()?.takeLast(2)?.let {
            if (it.size == 2) return@let it
            return@let null
        }

        return if (lastTwoEntries?.isEmpty() == true) {
            true
        } else {
            // Both must be newer than the cutoff, e.g. kept 8 months ago and 1 month ago gives
            // false.
            lastTwoEntries?.all { it > sixMonthAgoInMilliSeconds } ?: false
        }
    }

    fun shouldPromptUserToChangeNumberSettings(): Boolean {
        // If the SIM operator configuration was kept twice in six months, return false
        if (isSimOperatorKeptTwiceInSixMonths()) return false

        return when {
            !App.session.isLoggedIn || App.settings.phoneNumber.isNullOrEmpty() || MbSysinfo.simOperatorCode == null -> false
            // No operator saved yet: store the current one
            App.settings.registeredNetworkOperatorCodeAndName == null -> {
                // The first operator seen becomes the baseline and never prompts. It is stored
                // even when the prompt is disabled by remote config.
                updateSimOperatorCodeAndName()
                false
            }
            App.isRemoteConfigEnabled("disableNetworkChangePrompt") -> false
            else -> isOperatorChanged()
        }
    }

    fun updateSimOperatorCodeAndName() {
        // Without a SIM code, the previously saved operator is kept.
        val simOperatorCode = getSimOperatorCodeToName() ?: return
        App.settings.registeredNetworkOperatorCodeAndName = simOperatorCode
    }

    fun updateSimOperatorConfigurationToKeep() {
        val simOperatorCode = getSimOperatorCodeToName() ?: return
        val simOperatorConfigs = App.settings.simOperatorConfigurationToKeepTimestamps
        // Timestamps are appended and never pruned here.
        simOperatorConfigs.getOrPut(simOperatorCode) { mutableListOf() }.add(Date().time)
        // Assigning the map back goes through the settings setter; mutating the list alone would
        // not call it.
        App.settings.simOperatorConfigurationToKeepTimestamps = simOperatorConfigs
    }
}
