package com.galdafen.androidnotificationdsl.media;

public final class R {
    private R() {
    }
}
