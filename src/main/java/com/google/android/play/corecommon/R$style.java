/*
 * Holds one fixed int constant, named for a transparent theme, for other code to reference.
 */
package com.google.android.play.corecommon;

public final class R$style {
    public static final int Theme_PlayCore_Transparent = 2132017898;
}
