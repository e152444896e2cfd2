/*
 * Empty abstract class that declares no state and no behavior.
 */
package com.selnera.studo.util.mb;

public abstract class MbEmptyMarkerC {
}
