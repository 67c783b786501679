package com.zalrobex.sdk.core;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int DATABASE_SHORTCUT = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static int notification_coverage_2g = 2131100713;
        public static int notification_coverage_3g = 2131100714;
        public static int notification_coverage_4g = 2131100715;
        public static int notification_coverage_5g = 2131100716;
        public static int notification_coverage_default = 2131100717;
        public static int notification_coverage_limited = 2131100718;
        public static int notification_coverage_null = 2131100719;
        public static int notification_coverage_off = 2131100720;
        public static int notification_coverage_sim = 2131100721;
        public static int notification_coverage_unknown = 2131100722;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_network_cell = 2131231808;
        public static int ic_settings_remote = 2131231819;
        public static int sdk_coverage_2g = 2131232263;
        public static int sdk_coverage_3g = 2131232264;
        public static int sdk_coverage_4g = 2131232265;
        public static int sdk_coverage_5g = 2131232266;
        public static int sdk_coverage_limited = 2131232267;
        public static int sdk_coverage_null = 2131232268;
        public static int sdk_coverage_off = 2131232269;
        public static int sdk_coverage_unknown = 2131232270;
        public static int sdk_logo_animated_color = 2131232271;
        public static int sdk_notification_white_logo = 2131232272;
        public static int sdk_throughput_swap_both = 2131232273;
        public static int sdk_throughput_swap_in = 2131232274;
        public static int sdk_throughput_swap_none = 2131232275;
        public static int sdk_throughput_swap_out = 2131232276;
        public static int usage_round_top_box = 2131232427;
    }

    public static final class id {
        private id() {
        }

        public static int cellChannel = 2131362195;
        public static int cellDbm = 2131362196;
        public static int cellPci = 2131362197;
        public static int cellRsrq = 2131362198;
        public static int cellType = 2131362199;
        public static int coverage2g = 2131362309;
        public static int coverage3g = 2131362310;
        public static int coverage4g = 2131362311;
        public static int coverage5g = 2131362312;
        public static int coverageLimited = 2131362313;
        public static int coverageNull = 2131362314;
        public static int coverageOff = 2131362315;
        public static int kpiName = 2131362938;
    }

    public static final class layout {
        private layout() {
        }

        public static int notification_coverage_layout = 2131558969;
        public static int overlay_kpi_status_monitor_item_view = 2131558988;
        public static int overlay_neighbouring_cell_item = 2131558989;
    }

    public static final class raw {
        private raw() {
        }

        public static int weplan_ormlite_config_auth = 2131952120;
        public static int weplan_ormlite_config_sdk = 2131952121;
        public static int youtube_embed_player = 2131952122;
    }

    public static final class string {
        private string() {
        }

        public static int SDK_VERSION_NAME = 2132017153;
        public static int analytics_sdk_api_key = 2132017744;
        public static int analytics_sdk_app_core_id = 2132017745;
        public static int analytics_sdk_app_extended_id = 2132017746;
        public static int analytics_sdk_project_id = 2132017747;
        public static int app_name = 2132017750;
        public static int google_api_key = 2132018274;
        public static int google_app_id = 2132018275;
        public static int google_storage_bucket = 2132018277;
        public static int heartbeat_name = 2132018279;
        public static int notification_channel_name = 2132018598;
        public static int notification_coverage_2g = 2132018599;
        public static int notification_coverage_3g = 2132018600;
        public static int notification_coverage_4g = 2132018601;
        public static int notification_coverage_5g = 2132018602;
        public static int notification_coverage_body = 2132018603;
        public static int notification_coverage_default_title = 2132018604;
        public static int notification_coverage_limited = 2132018605;
        public static int notification_coverage_null = 2132018606;
        public static int notification_coverage_off = 2132018607;
        public static int notification_coverage_title = 2132018608;
        public static int notification_coverage_unknown = 2132018609;
        public static int notification_default_body = 2132018610;
        public static int notification_default_title = 2132018611;
        public static int notification_throughput_body = 2132018612;
        public static int notification_throughput_connection_mobile = 2132018613;
        public static int notification_throughput_connection_unknown = 2132018614;
        public static int notification_throughput_connection_wifi = 2132018615;
        public static int notification_throughput_title = 2132018616;
        public static int project_id = 2132018716;
        public static int service_name = 2132018733;
    }

    public static final class xml {
        private xml() {
        }

        public static int sdk_remote_config_defaults = 2132213770;
    }
}
