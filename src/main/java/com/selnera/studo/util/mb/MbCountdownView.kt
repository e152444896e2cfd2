/*
 * Shows a countdown as seconds or minutes of text plus a progress bar on a 0 to 1000 scale that
 * drops a fixed step each second. startCountdown sets the bar from the time already elapsed,
 * records the end as a SystemClock.elapsedRealtime instant and runs a CountDownTimer ticking every
 * second. When the timer finishes, the text reads "0 s" and the ended listener fires. Detaching
 * from the window cancels a running timer, and reattaching restarts it with the time left until
 * the recorded end, so the countdown keeps its end instant across detach and attach.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.selnera.studo.R

/**
 * Shows a countdown as remaining time text and a shrinking progress bar.
 */
class MbCountdownView : RelativeLayout {

	private lateinit var progressView: ProgressBar
	private lateinit var countdownTimer: TextView
	/**
	 * Once true, further startCountdown calls are ignored; only the reattach path resets it, and
	 * finishing does not.
	 */
	private var countdownAlreadyRunning = false
	private var onCountdownEnded: (() -> Unit)? = null
	private var countdown: CountDownTimer? = null
	private var countdownDurationMillis = 0L
	/**
	 * Absolute end on the elapsedRealtime clock, which keeps counting while the view is detached,
	 * so the remaining time can be recomputed on reattach.
	 */
	private var countdownEndRealtime = 0L
	/**
	 * Set only when detaching cancels a live timer; onFinish nulls countdown, so a finished
	 * countdown is not restarted on reattach.
	 */
	private var countdownPausedByDetach = false

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (countdownPausedByDetach) {
			countdownPausedByDetach = false
			countdownAlreadyRunning = false
			startCountdown(countdownDurationMillis, countdownEndRealtime - SystemClock.elapsedRealtime())
		}
	}

	override fun onDetachedFromWindow() {
		countdown?.let {
			it.cancel()
			countdown = null
			countdownPausedByDetach = true
		}
		super.onDetachedFromWindow()
	}

	constructor(context: Context) : super(context) {
		val inflatedView = inflate(context, R.layout.mb_countdown_view, null)
		initView(inflatedView)
		super.addView(inflatedView)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		val inflatedView = inflate(context, R.layout.mb_countdown_view, null)
		initView(inflatedView)
		super.addView(inflatedView)
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		val inflatedView = inflate(context, R.layout.mb_countdown_view, null)
		initView(inflatedView)
		super.addView(inflatedView)
	}

	fun setOnCountdownEndedListener(onCountdownEnded: (() -> Unit)?) {
		this.onCountdownEnded = onCountdownEnded
	}

	private fun initView(v: View) {
		progressView = v.findViewById(R.id.progressView)
		countdownTimer = v.findViewById(R.id.countdownTimer)
		progressView.max = 1_000
		progressView.progress = 1_000
	}

	fun startCountdown(countdownDurationMillis: Long, millisInFuture: Long) {
		var countdownEnded = false
		// Progress to remove per elapsed second
		val progressByCountdown = (1_000 / (countdownDurationMillis / 1_000)).toInt()
		if (!countdownAlreadyRunning) {
			// Time already elapsed; with a 60_000 ms duration and 45_000 ms left it is 15_000, so
			// the bar starts at 1_000 - 15 * 16 = 760.
			val currentMillis = countdownDurationMillis - millisInFuture
			progressView.progress = 1_000 - (currentMillis / 1_000).toInt() * progressByCountdown
			this.countdownDurationMillis = countdownDurationMillis
			countdownEndRealtime = SystemClock.elapsedRealtime() + millisInFuture
			countdown = object : CountDownTimer(millisInFuture, 1_000) {

				override fun onTick(millisUntilFinished: Long) {
					val secondsUntilEnding = millisUntilFinished / 1_000

					// Show the remaining seconds, or minutes if at least one minute is left
					if (!countdownEnded) {
						// Minutes are computed as a Double, so 90 seconds left shows "1.5 min".
						if (secondsUntilEnding < 60) {
							countdownTimer.text = "$secondsUntilEnding s"
						} else countdownTimer.text = "${secondsUntilEnding.toDouble() / 60} min"
					}

					progressView.progress -= progressByCountdown
				}

				override fun onFinish() {
					MbLog.debug("Countdown for MbCountdownView ended")
					// The flag belongs to this timer's onTick only, so once it is set no tick
					// rewrites the final text.
					countdownEnded = true
					countdown = null
					countdownTimer.text = "0 s"
					onCountdownEnded?.invoke()
				}
			}.apply { start() }
			countdownAlreadyRunning = true
		}
	}
}
