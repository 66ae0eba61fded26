package com.galdafen.androidnotificationdsl.ext;

public final class R {
    private R() {
    }
}
