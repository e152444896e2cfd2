/*
 * Answers the Pro screen contract's questions from the app-wide settings. Missing Pro screen data
 * counts as no active subscription and no cancel link.
 */
package com.selnera.studo.home.pro;

import com.selnera.studo.app.App;

import org.jetbrains.annotations.Nullable;

public class ProScreenModel implements ProScreenContract.Model {

	@Nullable
	@Override
	public String getCancelSubscriptionUrl() {
		// Returns null when either the Pro screen or its subscription details are absent.
		ProScreen proScreen = App.Companion.getSettings().getProScreen();
		if (proScreen != null) {
			AboDetailsItem aboDetailsItem = proScreen.getAboDetailsItem();
			if (aboDetailsItem != null) {
				return aboDetailsItem.getCancelActionUrl();
			}
		}
		return null;
	}

	@Override
	public boolean isSubscriptionActive() {
		ProScreen proScreen = App.Companion.getSettings().getProScreen();
		// Without Pro screen data the subscription is reported as inactive.
		return proScreen != null ? proScreen.getSubscriptionActive() : false;
	}

	@Override
	public boolean shouldShowReferralReward() {
		return App.Companion.getSettings().getShouldShowReferralReward();
	}

}
