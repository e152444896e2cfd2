package com.selnera.studo.chat.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list without predictive item animations: the lists it shows change under it when
 * their Realm results do, so rows simply appear and disappear in place.
 */
class SimpleAnimationsLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations() = false
}
