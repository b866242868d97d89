package xyz.zenvivio.oauth2.password.client;

public final class R {

    private R() {
    }
}
