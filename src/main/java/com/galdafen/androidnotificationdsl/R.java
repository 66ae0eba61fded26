package com.galdafen.androidnotificationdsl;

public final class R {
    private R() {
    }
}
