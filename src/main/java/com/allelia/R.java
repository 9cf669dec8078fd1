package com.allelia;

public final class R {
    public static final class array {
        public static final int background_ops_entries = 2131623941;
        public static final int background_ops_values = 2131623942;
        public static final int date_formats = 2131623943;
        public static final int font_entries = 2131623944;
        public static final int font_entries_webview = 2131623946;
        public static final int font_type_preference = 2131623956;
        public static final int font_typevalues_preference = 2131623957;
        public static final int font_values = 2131623945;
        public static final int font_values_webview = 2131623947;
        public static final int global_settings_notification_hide_subject_entries = 2131623948;
        public static final int global_settings_notification_hide_subject_values = 2131623949;
        public static final int preferences_week_start_day_labels = 2131623960;
        public static final int preferences_week_start_day_values = 2131623961;
        public static final int settings_language_entries = 2131623936;
        public static final int settings_language_values = 2131623937;
        public static final int settings_theme_entries = 2131623939;
        public static final int settings_theme_values = 2131623940;
        public static final int sorting_order_preference = 2131623954;
        public static final int sorting_ordervalues_preference = 2131623955;
        public static final int sorting_preference = 2131623952;
        public static final int sortingvalues_preference = 2131623953;
        public static final int supported_languages = 2131623938;
        public static final int sync_freq_preference = 2131623958;
        public static final int sync_freqvalues_preference = 2131623959;
        public static final int theme_preference = 2131623950;
        public static final int themevalues_preference = 2131623951;
    }

    public static final class color {
        public static final int jconnect_droid_color_atlassian_blue = 2131230738;
        public static final int jconnect_droid_color_lavender = 2131230737;
    }

    public static final class drawable {
        public static final int ic_menu_refresh = 2130837794;
        public static final int icon = 2130837806;
        public static final int jconnect_droid_ic_audio = 2130837820;
        public static final int jconnect_droid_ic_gallery = 2130837821;
        public static final int jconnect_droid_ic_menu_attachment = 2130837822;
        public static final int jconnect_droid_ic_recording = 2130837823;
        public static final int push = 2130837858;
        public static final int settings = 2130837877;
    }

    public static final class id {
        public static final int appView = 2131558930;
        public static final int feedback_text = 2131558920;
        public static final int jconnect_droid_attach = 2131558997;
        public static final int jconnect_droid_attach_record_audio = 2131558998;
        public static final int jconnect_droid_feedbackinbox_create_feedback = 2131558922;
        public static final int jconnect_droid_feedbackinbox_issuesummary = 2131558923;
        public static final int jconnect_droid_feedbackinbox_last_comment_ellipsis = 2131558924;
        public static final int jconnect_droid_feedbackinbox_refresh = 2131558996;
        public static final int jconnect_droid_feedbackinbox_update_date = 2131558925;
        public static final int jconnect_droid_id_new_feedback_notification = 2131558403;
        public static final int jconnect_droid_viewfeedback_contents = 2131558928;
        public static final int jconnect_droid_viewfeedback_date = 2131558929;
        public static final int jconnect_droid_viewfeedback_reply_button = 2131558927;
        public static final int jconnect_droid_viewfeedback_reply_text = 2131558926;
        public static final int submit_button = 2131558921;
    }

    public static final class layout {
        public static final int jconnect_droid_feedback = 2130903183;
        public static final int jconnect_droid_feedback_inbox = 2130903184;
        public static final int jconnect_droid_feedback_list_item = 2130903185;
        public static final int jconnect_droid_view_feedback = 2130903186;
        public static final int jconnect_droid_view_feedback_list_item = 2130903187;
        public static final int main = 2130903188;
    }

    public static final class menu {
        public static final int jconnect_feedback_inbox_menu = 2131689474;
        public static final int jconnect_feedback_mainmenu = 2131689475;
    }

    public static final class string {
        public static final int OKTitleWFServerUrl = 2131165234;
        public static final int abbrev_bytes = 2131165270;
        public static final int abbrev_gigabytes = 2131165267;
        public static final int abbrev_kilobytes = 2131165269;
        public static final int abbrev_megabytes = 2131165268;
        public static final int app_name = 2131165229;
        public static final int attachment_save_desc = 2131165264;
        public static final int attachment_save_title = 2131165263;
        public static final int background_ops_always = 2131165243;
        public static final int background_ops_auto_sync = 2131165245;
        public static final int background_ops_enabled = 2131165244;
        public static final int background_ops_never = 2131165242;
        public static final int cancel_action = 2131165266;
        public static final int changeServerAddress = 2131165238;
        public static final int crash_dialog_comment_prompt = 2131165227;
        public static final int crash_dialog_ok_toast = 2131165228;
        public static final int crash_dialog_text = 2131165226;
        public static final int crash_dialog_title = 2131165225;
        public static final int crash_toast_text = 2131165224;
        public static final int date_format_common = 2131165246;
        public static final int errorInvalidWFServerUrl = 2131165236;
        public static final int font_size_large = 2131165252;
        public static final int font_size_larger = 2131165253;
        public static final int font_size_medium = 2131165251;
        public static final int font_size_small = 2131165250;
        public static final int font_size_smaller = 2131165249;
        public static final int font_size_tiniest = 2131165247;
        public static final int font_size_tiny = 2131165248;
        public static final int font_size_webview_large = 2131165257;
        public static final int font_size_webview_larger = 2131165258;
        public static final int font_size_webview_normal = 2131165256;
        public static final int font_size_webview_small = 2131165255;
        public static final int font_size_webview_smaller = 2131165254;
        public static final int global_settings_notification_hide_subject_always = 2131165262;
        public static final int global_settings_notification_hide_subject_never = 2131165260;
        public static final int global_settings_notification_hide_subject_title = 2131165259;
        public static final int global_settings_notification_hide_subject_when_locked = 2131165261;
        public static final int jconnect_droid_app_name = 2131165198;
        public static final int jconnect_droid_attach = 2131165216;
        public static final int jconnect_droid_audio = 2131165218;
        public static final int jconnect_droid_cancel_recording = 2131165221;
        public static final int jconnect_droid_config_api_key = 2131165197;
        public static final int jconnect_droid_config_project = 2131165196;
        public static final int jconnect_droid_config_server_url = 2131165195;
        public static final int jconnect_droid_create_feedback = 2131165199;
        public static final int jconnect_droid_create_feedback_desc = 2131165200;
        public static final int jconnect_droid_feedback_inbox = 2131165201;
        public static final int jconnect_droid_feedback_placeholder = 2131165202;
        public static final int jconnect_droid_feedback_retrieving_failed = 2131165211;
        public static final int jconnect_droid_feedback_sending_failed = 2131165208;
        public static final int jconnect_droid_feedback_sent = 2131165207;
        public static final int jconnect_droid_finish_recording = 2131165220;
        public static final int jconnect_droid_image = 2131165217;
        public static final int jconnect_droid_me = 2131165215;
        public static final int jconnect_droid_no_config_property = 2131165204;
        public static final int jconnect_droid_no_response = 2131165212;
        public static final int jconnect_droid_record_feedback = 2131165219;
        public static final int jconnect_droid_recording_failed = 2131165222;
        public static final int jconnect_droid_refreshing_feedback = 2131165206;
        public static final int jconnect_droid_reply_placeholder = 2131165203;
        public static final int jconnect_droid_reply_sending_failed = 2131165210;
        public static final int jconnect_droid_reply_sent = 2131165209;
        public static final int jconnect_droid_send = 2131165213;
        public static final int jconnect_droid_sending_feedback = 2131165205;
        public static final int jconnect_droid_sent = 2131165214;
        public static final int jconnect_droid_updating_feedback_inbox = 2131165223;
        public static final int local_storage_provider_external_label = 2131165272;
        public static final int local_storage_provider_internal_label = 2131165271;
        public static final int networkSettingsTitleWFServerUrl = 2131165233;
        public static final int okay_action = 2131165265;
        public static final int push_notification_title = 2131165230;
        public static final int serverAddress = 2131165237;
        public static final int setting_language_system = 2131165239;
        public static final int setting_theme_dark = 2131165240;
        public static final int setting_theme_light = 2131165241;
        public static final int summaryWFServerUrl = 2131165231;
        public static final int titleInvalidWFServerUrl = 2131165235;
        public static final int titleWFServerUrl = 2131165232;
    }

    public static final class style {
        public static final int jconnect = 2131492869;
        public static final int jconnect_droid = 2131492870;
        public static final int jconnect_droid_style = 2131492871;
        public static final int jconnect_droid_style_divider = 2131492877;
        public static final int jconnect_droid_style_header_item = 2131492876;
        public static final int jconnect_droid_style_input_container = 2131492874;
        public static final int jconnect_droid_style_light_divider = 2131492879;
        public static final int jconnect_droid_style_main = 2131492872;
        public static final int jconnect_droid_style_main_font = 2131492880;
        public static final int jconnect_droid_style_message_item = 2131492875;
        public static final int jconnect_droid_style_padded_divider_container = 2131492878;
        public static final int jconnect_droid_style_secondary = 2131492873;
        public static final int jconnect_droid_style_secondary_font = 2131492881;
    }

    public static final class xml {
        public static final int plugins = 2131034116;
    }
}
