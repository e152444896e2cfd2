package com.zalvafen.library;

public final class R {
    private R() {
    }
}
