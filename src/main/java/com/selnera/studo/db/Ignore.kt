package com.selnera.studo.db

/**
 * Marks an accessor of a computed property: it has no backing field and is not stored.
 */
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.SOURCE)
annotation class Ignore
