package com.selnera.studo.util.mb

/** The model side of an [MbMvpPresenter]. */
interface MbMvpModel
