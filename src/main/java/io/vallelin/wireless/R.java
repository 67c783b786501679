package io.vallelin.wireless;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755402;
        public static final int client_already_initialized = 2131755469;

        private string() {
        }
    }
}
