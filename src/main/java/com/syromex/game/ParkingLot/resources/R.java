package com.syromex.game.ParkingLot.resources;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int provider_paths = 2131689477;
        public static final int network_security_config_unity = 2131689476;
    }
}
