package com.github.bravavio;

public final class R {
    private R() {
    }

    public static final class array {
        public static int message_layout_entries = 2130903040;
        public static int message_layout_values = 2130903041;
        public static int mode = 2130903042;
        public static int time_format_entries = 2130903043;
        public static int time_format_values = 2130903044;

        private array() {
        }
    }

    public static final class bool {
        public static int exclude_from_recent = 2131034115;
        public static int notification_channels = 2131034117;
        public static int prompt_onreceive_intent = 2131034118;

        private bool() {
        }
    }

    public static final class color {
        public static int brief_launcher_bg = 2131099681;
        public static int brief_widget_accent = 2131099682;
        public static int brief_widget_bg = 2131099683;
        public static int brief_widget_border = 2131099684;
        public static int brief_widget_muted = 2131099685;
        public static int brief_widget_text = 2131099686;
        public static int colorAccent = 2131099701;
        public static int colorNavPrimary = 2131099702;
        public static int colorPrimary = 2131099703;
        public static int colorPrimaryDark = 2131099704;
        public static int hyperLink = 2131099753;
        public static int ic_launcher_background = 2131099754;
        public static int icons = 2131099755;
        public static int swipeBackground = 2131100427;
        public static int swipeIcon = 2131100428;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int nav_header_height = 2131165966;
        public static int nav_header_vertical_spacing = 2131165967;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int brief_widget_surface = 2131230841;
        public static int bravavio = 2131230857;
        public static int bravavio_splash = 2131230858;
        public static int ic_alarm = 2131230859;
        public static int ic_article_more = 2131230862;
        public static int ic_brief_back = 2131230863;
        public static int ic_brief_brand = 2131230864;
        public static int ic_brief_notification = 2131230865;
        public static int ic_brief_refresh = 2131230866;
        public static int ic_brief_settings = 2131230867;
        public static int ic_bug_report = 2131230868;
        public static int ic_dashboard = 2131230877;
        public static int ic_delete = 2131230878;
        public static int ic_bravavio = 2131230879;
        public static int ic_info = 2131230880;
        public static int ic_placeholder = 2131230889;
        public static int ic_power_setting = 2131230890;
        public static int ic_refresh = 2131230891;
        public static int ic_send = 2131230893;
        public static int ic_settings = 2131230894;
        public static int side_nav_bar = 2131230970;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_copy_logs = 2131296317;
        public static int action_delete_all = 2131296318;
        public static int action_delete_app = 2131296319;
        public static int action_delete_logs = 2131296320;
        public static int advanced_settings = 2131296332;
        public static int appSpinner = 2131296343;
        public static int app_bar_drawer = 2131296344;
        public static int apps = 2131296345;
        public static int brief_widget_body = 2131296366;
        public static int brief_widget_date = 2131296367;
        public static int brief_widget_refresh = 2131296368;
        public static int brief_widget_title = 2131296369;
        public static int cancel_button = 2131296373;
        public static int checkurl = 2131296385;
        public static int checkurl_progress = 2131296386;
        public static int client_cert_password = 2131296390;
        public static int client_cert_password_edittext = 2131296391;
        public static int client_name = 2131296392;
        public static int client_name_editext = 2131296393;
        public static int content = 2131296404;
        public static int credential_group = 2131296412;
        public static int disableSSL = 2131296435;
        public static int drawer_layout = 2131296446;
        public static int edtTxtPriority = 2131296455;
        public static int flipper = 2131296478;
        public static int bravavio_logo_image = 2131296487;
        public static int bravavio_url = 2131296488;
        public static int bravavio_url_editext = 2131296489;
        public static int header_connection = 2131296495;
        public static int header_user = 2131296497;
        public static int header_version = 2131296498;
        public static int imageView = 2131296513;
        public static int learn_bravavio = 2131296526;
        public static int log_content = 2131296536;
        public static int login = 2131296537;
        public static int login_progress = 2131296538;
        public static int login_separator = 2131296539;
        public static int logout = 2131296540;
        public static int message_date = 2131296572;
        public static int message_delete = 2131296573;
        public static int message_image = 2131296574;
        public static int message_text = 2131296575;
        public static int message_title = 2131296576;
        public static int message_view = 2131296577;
        public static int messages_view = 2131296578;
        public static int missingAppsContainer = 2131296581;
        public static int missingAppsIcon = 2131296582;
        public static int missingAppsText = 2131296583;
        public static int nav_all_messages = 2131296615;
        public static int nav_logs = 2131296616;
        public static int nav_view = 2131296617;
        public static int no_messages = 2131296630;
        public static int oidc_group = 2131296638;
        public static int oidc_login = 2131296639;
        public static int oidc_login_progress = 2131296640;
        public static int open_button = 2131296643;
        public static int open_logs = 2131296644;
        public static int password = 2131296668;
        public static int password_editext = 2131296669;
        public static int push_button = 2131296684;
        public static int push_message = 2131296685;
        public static int refresh_all = 2131296690;
        public static int selected_ca_cert = 2131296724;
        public static int selected_client_cert = 2131296725;
        public static int settings = 2131296727;
        public static int swipe_refresh = 2131296768;
        public static int switchWidget = 2131296769;
        public static int textView2 = 2131296791;
        public static int title = 2131296802;
        public static int toggle_ca_cert = 2131296806;
        public static int toggle_client_cert = 2131296807;
        public static int toolbar = 2131296808;
        public static int txtAppListDesc = 2131296823;
        public static int url_view = 2131296828;
        public static int username = 2131296830;
        public static int username_editext = 2131296831;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_dialog_intent_url = 2131492892;
        public static int activity_login = 2131492893;
        public static int activity_logs = 2131492894;
        public static int activity_messages = 2131492895;
        public static int activity_share = 2131492896;
        public static int advanced_settings_dialog = 2131492897;
        public static int app_bar_drawer = 2131492898;
        public static int brief_widget = 2131492899;
        public static int client_name_dialog = 2131492900;
        public static int message_item = 2131492940;
        public static int message_item_compact = 2131492941;
        public static int nav_header_drawer = 2131492974;
        public static int preference_switch = 2131492992;
        public static int settings_activity = 2131493001;
        public static int splash = 2131493002;

        private layout() {
        }
    }

    public static final class menu {
        public static int logs_action = 2131623936;
        public static int messages_action = 2131623937;
        public static int messages_menu = 2131623938;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int brief_launcher = 2131689472;
        public static int ic_launcher = 2131689473;
        public static int ic_launcher_foreground = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ack = 2131820571;
        public static int action_dialog_button_cancel = 2131820572;
        public static int action_dialog_button_open = 2131820573;
        public static int action_dialog_message = 2131820574;
        public static int action_dialog_missing = 2131820575;
        public static int advanced_settings = 2131820576;
        public static int all_messages = 2131820577;
        public static int appListDescription = 2131820579;
        public static int app_name = 2131820580;
        public static int article_browser_back = 2131820582;
        public static int article_browser_blocked = 2131820583;
        public static int article_browser_copied = 2131820584;
        public static int article_browser_copy = 2131820585;
        public static int article_browser_download_blocked = 2131820586;
        public static int article_browser_external = 2131820587;
        public static int article_browser_failed = 2131820588;
        public static int article_browser_http_confirmation = 2131820589;
        public static int article_browser_more = 2131820590;
        public static int article_browser_no_handler = 2131820591;
        public static int article_browser_refresh = 2131820592;
        public static int article_browser_retry = 2131820593;
        public static int article_browser_share = 2131820594;
        public static int article_browser_ssl = 2131820595;
        public static int article_browser_title = 2131820596;
        public static int article_browser_unsafe = 2131820597;
        public static int article_browser_use_http = 2131820598;
        public static int auth_failed = 2131820599;
        public static int brief_widget_china_stocks = 2131820606;
        public static int brief_widget_china_stocks_large = 2131820607;
        public static int brief_widget_china_stocks_small = 2131820608;
        public static int brief_widget_china_stocks_wide = 2131820609;
        public static int brief_widget_global_markets = 2131820610;
        public static int brief_widget_global_markets_large = 2131820611;
        public static int brief_widget_global_markets_small = 2131820612;
        public static int brief_widget_global_markets_wide = 2131820613;
        public static int brief_widget_weather = 2131820614;
        public static int brief_widget_weather_large = 2131820615;
        public static int brief_widget_weather_small = 2131820616;
        public static int brief_widget_weather_wide = 2131820617;
        public static int cancel = 2131820625;
        public static int certificate_found = 2131820626;
        public static int check_url = 2131820630;
        public static int client_cert_password = 2131820632;
        public static int client_cert_password_missing = 2131820633;
        public static int copy_logs = 2131820635;
        public static int create = 2131820636;
        public static int create_client_failed = 2131820637;
        public static int create_client_message = 2131820638;
        public static int create_client_title = 2131820639;
        public static int created_client = 2131820640;
        public static int delete_all = 2131820641;
        public static int delete_app = 2131820642;
        public static int delete_app_not_supported = 2131820643;
        public static int delete_logs = 2131820644;
        public static int delete_message = 2131820645;
        public static int disabled_validate_ssl = 2131820646;
        public static int done = 2131820647;
        public static int found_bravavio_version = 2131820654;
        public static int bravavio_logo = 2131820655;
        public static int bravavio_url = 2131820656;
        public static int grouped_message = 2131820657;
        public static int grouped_notification_text = 2131820658;
        public static int http_warning = 2131820660;
        public static int i_understand = 2131820661;
        public static int login = 2131820664;
        public static int login_with_oidc = 2131820665;
        public static int logout = 2131820666;
        public static int logout_confirm = 2131820667;
        public static int logs = 2131820668;
        public static int logs_copied = 2131820669;
        public static int message_copied_to_clipboard = 2131820708;
        public static int message_image_desc = 2131820709;
        public static int message_layout_entry_compact = 2131820710;
        public static int message_layout_entry_normal = 2131820711;
        public static int message_layout_value_compact = 2131820712;
        public static int message_layout_value_normal = 2131820713;
        public static int missed_messages = 2131820714;
        public static int nav_header_desc = 2131820777;
        public static int navigation_drawer_close = 2131820778;
        public static int navigation_drawer_open = 2131820779;
        public static int no = 2131820780;
        public static int no_certificate_selected = 2131820781;
        public static int no_messages_yet = 2131820782;
        public static int not_available = 2131820783;
        public static int not_loggedin_share = 2131820784;
        public static int notification_channel_title_foreground = 2131820786;
        public static int notification_channel_title_high = 2131820787;
        public static int notification_channel_title_low = 2131820788;
        public static int notification_channel_title_min = 2131820789;
        public static int notification_channel_title_normal = 2131820790;
        public static int oidc_authorize_failed = 2131820791;
        public static int oidc_token_exchange_failed = 2131820792;
        public static int oops = 2131820793;
        public static int or = 2131820794;
        public static int other_error = 2131820795;
        public static int password = 2131820796;
        public static int permissions_alarm_prompt = 2131820802;
        public static int permissions_dialog_grant = 2131820803;
        public static int permissions_notification_denied_permanent = 2131820804;
        public static int permissions_notification_denied_temp = 2131820805;
        public static int please_install_file_browser = 2131820806;
        public static int priorityDescription = 2131820808;
        public static int push_button = 2131820809;
        public static int push_content_hint = 2131820810;
        public static int push_message = 2131820811;
        public static int push_missing_app_info = 2131820812;
        public static int push_priority_hint = 2131820813;
        public static int push_title_hint = 2131820814;
        public static int refresh_all = 2131820815;
        public static int remove_ca_certificate = 2131820816;
        public static int remove_client_certificate = 2131820817;
        public static int retry = 2131820818;
        public static int select_ca_certificate = 2131820823;
        public static int select_ca_failed = 2131820824;
        public static int select_ca_file = 2131820825;
        public static int select_client_certificate = 2131820826;
        public static int select_client_failed = 2131820827;
        public static int select_client_file = 2131820828;
        public static int setting_connection = 2131820829;
        public static int setting_exclude_from_recent = 2131820830;
        public static int setting_exponential_backoff_summary = 2131820831;
        public static int setting_exponential_backoff_title = 2131820832;
        public static int setting_intent_dialog_permission = 2131820833;
        public static int setting_key_exclude_from_recent = 2131820834;
        public static int setting_key_exponential_backoff = 2131820835;
        public static int setting_key_intent_dialog_permission = 2131820836;
        public static int setting_key_message_layout = 2131820837;
        public static int setting_key_notification_channels = 2131820838;
        public static int setting_key_prompt_onreceive_intent = 2131820839;
        public static int setting_key_reconnect_delay = 2131820840;
        public static int setting_key_theme = 2131820841;
        public static int setting_key_time_format = 2131820842;
        public static int setting_message_layout = 2131820843;
        public static int setting_notification_channels = 2131820844;
        public static int setting_notifications = 2131820845;
        public static int setting_prompt_onreceive_intent = 2131820846;
        public static int setting_reconnect_delay = 2131820847;
        public static int setting_reconnect_interval_summary = 2131820848;
        public static int setting_restart_dialog_button1 = 2131820849;
        public static int setting_restart_dialog_button2 = 2131820850;
        public static int setting_restart_dialog_message = 2131820851;
        public static int setting_restart_dialog_title = 2131820852;
        public static int setting_summary_intent_dialog_permission = 2131820853;
        public static int setting_summary_intent_dialog_permission_granted = 2131820854;
        public static int setting_summary_prompt_onreceive_intent = 2131820855;
        public static int setting_theme = 2131820856;
        public static int setting_time_format = 2131820857;
        public static int settings_appearance = 2131820858;
        public static int snackbar_deleted = 2131820861;
        public static int snackbar_undo = 2131820862;
        public static int theme_dark = 2131820865;
        public static int theme_default = 2131820866;
        public static int theme_light = 2131820867;
        public static int time_format_entry_absolute = 2131820868;
        public static int time_format_entry_relative = 2131820869;
        public static int time_format_value_absolute = 2131820870;
        public static int time_format_value_relative = 2131820871;
        public static int title_activity_logs = 2131820872;
        public static int title_activity_settings = 2131820873;
        public static int user_action = 2131820874;
        public static int username = 2131820875;
        public static int version_failed = 2131820878;
        public static int version_failed_status_code = 2131820879;
        public static int versions = 2131820880;
        public static int warning = 2131820881;
        public static int websocket_closed = 2131820882;
        public static int websocket_closed_logout = 2131820883;
        public static int websocket_error = 2131820884;
        public static int websocket_init = 2131820885;
        public static int websocket_listening = 2131820886;
        public static int websocket_reconnect = 2131820887;
        public static int wronguserpw = 2131820888;
        public static int yes = 2131820889;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_AppBarOverlay = 2131886092;
        public static int AppTheme_Dialog = 2131886093;
        public static int AppTheme_Nav = 2131886094;
        public static int AppTheme_NoActionBar = 2131886095;
        public static int AppTheme_NoActionBar_Login = 2131886096;
        public static int AppTheme_PopupOverlay = 2131886097;
        public static int AppTheme_SplashScreen = 2131886098;
        public static int Preference_SwitchPreferenceCompat = 2131886440;

        private style() {
        }
    }

    public static final class xml {
        public static int brief_update_paths = 2132017152;
        public static int brief_widget_large = 2132017153;
        public static int brief_widget_section_large = 2132017154;
        public static int brief_widget_section_small = 2132017155;
        public static int brief_widget_section_wide = 2132017156;
        public static int brief_widget_small = 2132017157;
        public static int brief_widget_wide = 2132017158;
        public static int network_security_config = 2132017159;
        public static int root_preferences = 2132017160;

        private xml() {
        }
    }
}
