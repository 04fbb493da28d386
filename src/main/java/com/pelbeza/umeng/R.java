package com.pelbeza.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left = 0x7f04000e;
        public static final int umeng_fb_slide_in_from_right = 0x7f04000f;
        public static final int umeng_fb_slide_out_from_left = 0x7f040010;
        public static final int umeng_fb_slide_out_from_right = 0x7f040011;
    }
    
    public static final class color {
        public static final int umeng_fb_color_btn_normal = 0x7f080029;
        public static final int umeng_fb_color_btn_pressed = 0x7f08002a;
    }
    
    public static final class drawable {
        public static final int umeng_common_gradient_green = 0x7f02014c;
        public static final int umeng_common_gradient_orange = 0x7f02014d;
        public static final int umeng_common_gradient_red = 0x7f02014e;
        public static final int umeng_fb_arrow_right = 0x7f02014f;
        public static final int umeng_fb_back_normal = 0x7f020150;
        public static final int umeng_fb_back_selected = 0x7f020151;
        public static final int umeng_fb_back_selector = 0x7f020152;
        public static final int umeng_fb_bar_bg = 0x7f020153;
        public static final int umeng_fb_btn_bg_selector = 0x7f020154;
        public static final int umeng_fb_conversation_bg = 0x7f020155;
        public static final int umeng_fb_gradient_green = 0x7f020156;
        public static final int umeng_fb_gradient_orange = 0x7f020157;
        public static final int umeng_fb_gray_frame = 0x7f020158;
        public static final int umeng_fb_list_item = 0x7f020159;
        public static final int umeng_fb_list_item_pressed = 0x7f02015a;
        public static final int umeng_fb_list_item_selector = 0x7f02015b;
        public static final int umeng_fb_logo = 0x7f02015c;
        public static final int umeng_fb_point_new = 0x7f02015d;
        public static final int umeng_fb_point_normal = 0x7f02015e;
        public static final int umeng_fb_reply_left_bg = 0x7f02015f;
        public static final int umeng_fb_reply_right_bg = 0x7f020160;
        public static final int umeng_fb_see_list_normal = 0x7f020161;
        public static final int umeng_fb_see_list_pressed = 0x7f020162;
        public static final int umeng_fb_see_list_selector = 0x7f020163;
        public static final int umeng_fb_statusbar_icon = 0x7f020164;
        public static final int umeng_fb_submit_selector = 0x7f020165;
        public static final int umeng_fb_tick_normal = 0x7f020166;
        public static final int umeng_fb_tick_selected = 0x7f020167;
        public static final int umeng_fb_tick_selector = 0x7f020168;
        public static final int umeng_fb_top_banner = 0x7f020169;
        public static final int umeng_fb_user_bubble = 0x7f02016a;
        public static final int umeng_fb_write_normal = 0x7f02016b;
        public static final int umeng_fb_write_pressed = 0x7f02016c;
        public static final int umeng_fb_write_selector = 0x7f02016d;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f0201e4;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f0201e5;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f0201e6;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f0201e7;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f0201e8;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f0201e9;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f0201ea;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f0201eb;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f0201ec;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f0201ed;
        public static final int umeng_update_button_check_selector = 0x7f0201ee;
        public static final int umeng_update_button_close_bg_selector = 0x7f0201ef;
        public static final int umeng_update_button_ok_bg_focused = 0x7f0201f0;
        public static final int umeng_update_button_ok_bg_normal = 0x7f0201f1;
        public static final int umeng_update_button_ok_bg_selector = 0x7f0201f2;
        public static final int umeng_update_button_ok_bg_tap = 0x7f0201f3;
        public static final int umeng_update_close_bg_normal = 0x7f0201f4;
        public static final int umeng_update_close_bg_tap = 0x7f0201f5;
        public static final int umeng_update_dialog_bg = 0x7f0201f6;
        public static final int umeng_update_title_bg = 0x7f0201f7;
        public static final int umeng_update_wifi_disable = 0x7f0201f8;
    }
    
    public static final class id {
        public static final int umeng_common_icon_view = 0x7f0b0184;
        public static final int umeng_common_notification = 0x7f0b0188;
        public static final int umeng_common_notification_controller = 0x7f0b0185;
        public static final int umeng_common_progress_bar = 0x7f0b018b;
        public static final int umeng_common_progress_text = 0x7f0b018a;
        public static final int umeng_common_rich_notification_cancel = 0x7f0b0187;
        public static final int umeng_common_rich_notification_continue = 0x7f0b0186;
        public static final int umeng_common_title = 0x7f0b0189;
        public static final int umeng_fb_back = 0x7f0b018d;
        public static final int umeng_fb_contact_header = 0x7f0b018c;
        public static final int umeng_fb_contact_info = 0x7f0b018f;
        public static final int umeng_fb_contact_update_at = 0x7f0b0190;
        public static final int umeng_fb_conversation_contact_entry = 0x7f0b0192;
        public static final int umeng_fb_conversation_header = 0x7f0b0191;
        public static final int umeng_fb_conversation_list_wrapper = 0x7f0b0193;
        public static final int umeng_fb_conversation_umeng_logo = 0x7f0b0198;
        public static final int umeng_fb_list_reply_header = 0x7f0b0199;
        public static final int umeng_fb_reply_content = 0x7f0b0197;
        public static final int umeng_fb_reply_content_wrapper = 0x7f0b0195;
        public static final int umeng_fb_reply_list = 0x7f0b0194;
        public static final int umeng_fb_reply_date = 0x7f0b019a;
        public static final int umeng_fb_save = 0x7f0b018e;
        public static final int umeng_fb_send = 0x7f0b0196;
        public static final int umeng_update_content = 0x7f0b0210;
        public static final int umeng_update_id_cancel = 0x7f0b0213;
        public static final int umeng_update_id_check = 0x7f0b0211;
        public static final int umeng_update_id_close = 0x7f0b020f;
        public static final int umeng_update_id_ignore = 0x7f0b0214;
        public static final int umeng_update_id_ok = 0x7f0b0212;
        public static final int umeng_update_wifi_indicator = 0x7f0b020e;
    }
    
    public static final class layout {
        public static final int umeng_common_download_notification = 0x7f030072;
        public static final int umeng_fb_activity_contact = 0x7f030073;
        public static final int umeng_fb_activity_conversation = 0x7f030074;
        public static final int umeng_fb_list_header = 0x7f030075;
        public static final int umeng_fb_list_item = 0x7f030076;
        public static final int umeng_fb_new_reply_alert_dialog = 0x7f030077;
        public static final int umeng_update_dialog = 0x7f030096;
    }
    
    public static final class string {
        public static final int UMAppUpdate = 2131296384;
        public static final int UMBreak_Network = 2131296376;
        public static final int UMDialog_InstallAPK = 2131296388;
        public static final int UMGprsCondition = 2131296382;
        public static final int UMIgnore = 2131296386;
        public static final int UMNewVersion = 2131296378;
        public static final int UMNotNow = 2131296385;
        public static final int UMTargetSize = 2131296381;
        public static final int UMToast_IsUpdating = 2131296387;
        public static final int UMUpdateCheck = 2131296389;
        public static final int UMUpdateContent = 2131296379;
        public static final int UMUpdateNow = 2131296383;
        public static final int UMUpdateSize = 2131296380;
        public static final int UMUpdateTitle = 2131296377;
        public static final int umeng_common_action_cancel = 2131296365;
        public static final int umeng_common_action_continue = 2131296364;
        public static final int umeng_common_action_info_exist = 2131296361;
        public static final int umeng_common_action_pause = 2131296363;
        public static final int umeng_common_download_failed = 2131296371;
        public static final int umeng_common_download_finish = 2131296372;
        public static final int umeng_common_download_notification_prefix = 2131296366;
        public static final int umeng_common_icon = 2131296375;
        public static final int umeng_common_info_interrupt = 2131296362;
        public static final int umeng_common_network_break_alert = 2131296370;
        public static final int umeng_common_patch_finish = 2131296373;
        public static final int umeng_common_pause_notification_prefix = 2131296367;
        public static final int umeng_common_silent_download_finish = 2131296374;
        public static final int umeng_common_start_download_notification = 2131296368;
        public static final int umeng_common_start_patch_notification = 2131296369;
        public static final int umeng_fb_back = 2131296390;
        public static final int umeng_fb_contact_info = 2131296391;
        public static final int umeng_fb_contact_info_hint = 2131296392;
        public static final int umeng_fb_contact_title = 2131296393;
        public static final int umeng_fb_contact_update_at = 2131296394;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131296395;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131296396;
        public static final int umeng_fb_notification_ticker_text = 2131296397;
        public static final int umeng_fb_powered_by = 2131296398;
        public static final int umeng_fb_reply_content_default = 2131296399;
        public static final int umeng_fb_reply_content_hint = 2131296400;
        public static final int umeng_fb_reply_date_default = 2131296401;
        public static final int umeng_fb_send = 2131296402;
        public static final int umeng_fb_title = 2131296403;
    }
}
