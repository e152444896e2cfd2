/*
 * Declares an empty abstract class with no members that cannot be instantiated.
 */
package com.selnera.studo.app;

public abstract class AbstractAppMarkerTwo {
}
