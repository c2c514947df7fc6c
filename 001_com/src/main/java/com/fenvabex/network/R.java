package com.fenvabex.network;

public final class R {
    private R() {}
}
