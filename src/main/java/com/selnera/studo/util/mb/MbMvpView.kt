package com.selnera.studo.util.mb

/** The view side of an [MbMvpPresenter]. */
interface MbMvpView
