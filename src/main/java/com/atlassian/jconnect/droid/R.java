package com.atlassian.jconnect.droid;

public final class R {
    public static final class color {
        public static final int jconnect_droid_color_atlassian_blue = 0x7f080012;
        public static final int jconnect_droid_color_lavender = 0x7f080011;
    }
    public static final class drawable {
        public static final int ic_menu_refresh = 0x7f020122;
        public static final int icon = 0x7f02012e;
        public static final int jconnect_droid_ic_audio = 0x7f02013c;
        public static final int jconnect_droid_ic_gallery = 0x7f02013d;
        public static final int jconnect_droid_ic_menu_attachment = 0x7f02013e;
        public static final int jconnect_droid_ic_recording = 0x7f02013f;
    }
    public static final class id {
        public static final int feedback_text = 0x7f0d0208;
        public static final int jconnect_droid_attach = 0x7f0d0255;
        public static final int jconnect_droid_attach_record_audio = 0x7f0d0256;
        public static final int jconnect_droid_feedbackinbox_create_feedback = 0x7f0d020a;
        public static final int jconnect_droid_feedbackinbox_issuesummary = 0x7f0d020b;
        public static final int jconnect_droid_feedbackinbox_last_comment_ellipsis = 0x7f0d020c;
        public static final int jconnect_droid_feedbackinbox_refresh = 0x7f0d0254;
        public static final int jconnect_droid_feedbackinbox_update_date = 0x7f0d020d;
        public static final int jconnect_droid_id_new_feedback_notification = 0x7f0d0003;
        public static final int jconnect_droid_viewfeedback_contents = 0x7f0d0210;
        public static final int jconnect_droid_viewfeedback_date = 0x7f0d0211;
        public static final int jconnect_droid_viewfeedback_reply_button = 0x7f0d020f;
        public static final int jconnect_droid_viewfeedback_reply_text = 0x7f0d020e;
        public static final int submit_button = 0x7f0d0209;
    }
    public static final class layout {
        public static final int jconnect_droid_feedback = 0x7f03008f;
        public static final int jconnect_droid_feedback_inbox = 0x7f030090;
        public static final int jconnect_droid_feedback_list_item = 0x7f030091;
        public static final int jconnect_droid_view_feedback = 0x7f030092;
        public static final int jconnect_droid_view_feedback_list_item = 0x7f030093;
    }
    public static final class menu {
        public static final int jconnect_feedback_inbox_menu = 0x7f0f0002;
        public static final int jconnect_feedback_mainmenu = 0x7f0f0003;
    }
    public static final class string {
        public static final int jconnect_droid_app_name = 0x7f07000e;
        public static final int jconnect_droid_attach = 0x7f070020;
        public static final int jconnect_droid_audio = 0x7f070022;
        public static final int jconnect_droid_cancel_recording = 0x7f070025;
        public static final int jconnect_droid_config_api_key = 0x7f07000d;
        public static final int jconnect_droid_config_project = 0x7f07000c;
        public static final int jconnect_droid_config_server_url = 0x7f07000b;
        public static final int jconnect_droid_create_feedback = 0x7f07000f;
        public static final int jconnect_droid_create_feedback_desc = 0x7f070010;
        public static final int jconnect_droid_feedback_inbox = 0x7f070011;
        public static final int jconnect_droid_feedback_placeholder = 0x7f070012;
        public static final int jconnect_droid_feedback_retrieving_failed = 0x7f07001b;
        public static final int jconnect_droid_feedback_sending_failed = 0x7f070018;
        public static final int jconnect_droid_feedback_sent = 0x7f070017;
        public static final int jconnect_droid_finish_recording = 0x7f070024;
        public static final int jconnect_droid_image = 0x7f070021;
        public static final int jconnect_droid_me = 0x7f07001f;
        public static final int jconnect_droid_no_config_property = 0x7f070014;
        public static final int jconnect_droid_no_response = 0x7f07001c;
        public static final int jconnect_droid_record_feedback = 0x7f070023;
        public static final int jconnect_droid_recording_failed = 0x7f070026;
        public static final int jconnect_droid_refreshing_feedback = 0x7f070016;
        public static final int jconnect_droid_reply_placeholder = 0x7f070013;
        public static final int jconnect_droid_reply_sending_failed = 0x7f07001a;
        public static final int jconnect_droid_reply_sent = 0x7f070019;
        public static final int jconnect_droid_send = 0x7f07001d;
        public static final int jconnect_droid_sending_feedback = 0x7f070015;
        public static final int jconnect_droid_sent = 0x7f07001e;
        public static final int jconnect_droid_updating_feedback_inbox = 0x7f070027;
    }
    public static final class style {
        public static final int jconnect = 0x7f0c0005;
        public static final int jconnect_droid = 0x7f0c0006;
        public static final int jconnect_droid_style = 0x7f0c0007;
        public static final int jconnect_droid_style_divider = 0x7f0c000d;
        public static final int jconnect_droid_style_header_item = 0x7f0c000c;
        public static final int jconnect_droid_style_input_container = 0x7f0c000a;
        public static final int jconnect_droid_style_light_divider = 0x7f0c000f;
        public static final int jconnect_droid_style_main = 0x7f0c0008;
        public static final int jconnect_droid_style_main_font = 0x7f0c0010;
        public static final int jconnect_droid_style_message_item = 0x7f0c000b;
        public static final int jconnect_droid_style_padded_divider_container = 0x7f0c000e;
        public static final int jconnect_droid_style_secondary = 0x7f0c0009;
        public static final int jconnect_droid_style_secondary_font = 0x7f0c0011;
    }
}
