package com.cydelor.rttracker;

public final class R {

    public static final class anim {
        public static final int slide_in = 2131034167;
        public static final int slide_in_back = 2131034168;
        public static final int slide_out = 2131034169;
        public static final int slide_out_back = 2131034170;
    }

    public static final class attr {
        public static final int font = 2130772335;
        public static final int fontProviderAuthority = 2130772328;
        public static final int fontProviderCerts = 2130772331;
        public static final int fontProviderFetchStrategy = 2130772332;
        public static final int fontProviderFetchTimeout = 2130772333;
        public static final int fontProviderPackage = 2130772329;
        public static final int fontProviderQuery = 2130772330;
        public static final int fontStyle = 2130772334;
        public static final int fontWeight = 2130772336;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689660;
        public static final int ripple_material_light = 2131689682;
        public static final int secondary_text_default_material_light = 2131689716;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427560;
        public static final int compat_button_inset_vertical_material = 2131427561;
        public static final int compat_button_padding_horizontal_material = 2131427562;
        public static final int compat_button_padding_vertical_material = 2131427563;
        public static final int compat_control_corner_material = 2131427564;
        public static final int notification_action_icon_size = 2131427668;
        public static final int notification_action_text_size = 2131427669;
        public static final int notification_big_circle_margin = 2131427670;
        public static final int notification_content_margin_start = 2131427415;
        public static final int notification_large_icon_height = 2131427671;
        public static final int notification_large_icon_width = 2131427672;
        public static final int notification_main_column_padding_top = 2131427416;
        public static final int notification_media_narrow_margin = 2131427417;
        public static final int notification_right_icon_size = 2131427673;
        public static final int notification_right_side_padding_top = 2131427413;
        public static final int notification_small_icon_background_padding = 2131427674;
        public static final int notification_small_icon_size_as_large = 2131427675;
        public static final int notification_subtext_size = 2131427676;
        public static final int notification_top_pad = 2131427677;
        public static final int notification_top_pad_large_text = 2131427678;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838767;
        public static final int notification_bg = 2130838768;
        public static final int notification_bg_low = 2130838769;
        public static final int notification_bg_low_normal = 2130838770;
        public static final int notification_bg_low_pressed = 2130838771;
        public static final int notification_bg_normal = 2130838772;
        public static final int notification_bg_normal_pressed = 2130838773;
        public static final int notification_icon_background = 2130838774;
        public static final int notification_template_icon_bg = 2130839416;
        public static final int notification_template_icon_low_bg = 2130839417;
        public static final int notification_tile_bg = 2130838775;
        public static final int notify_panel_notification_icon_bg = 2130838776;
    }

    public static final class id {
        public static final int action_container = 2131756548;
        public static final int action_divider = 2131756555;
        public static final int action_image = 2131756549;
        public static final int action_text = 2131756550;
        public static final int actions = 2131756564;
        public static final int async = 2131755158;
        public static final int blocking = 2131755159;
        public static final int chronometer = 2131756560;
        public static final int forever = 2131755160;
        public static final int icon = 2131755212;
        public static final int icon_group = 2131756565;
        public static final int info = 2131756561;
        public static final int italic = 2131755161;
        public static final int iv_icon = 2131756547;
        public static final int line1 = 2131755056;
        public static final int line3 = 2131755057;
        public static final int normal = 2131755115;
        public static final int notification_background = 2131756562;
        public static final int notification_main_column = 2131756557;
        public static final int notification_main_column_container = 2131756556;
        public static final int right_icon = 2131756563;
        public static final int right_side = 2131756558;
        public static final int text = 2131755072;
        public static final int text2 = 2131755073;
        public static final int time = 2131756559;
        public static final int title = 2131755076;
        public static final int tv_desc = 2131756572;
        public static final int tv_title = 2131755278;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131623947;
    }

    public static final class layout {
        public static final int notification_action = 2130968913;
        public static final int notification_action_tombstone = 2130968914;
        public static final int notification_template_custom_big = 2130968921;
        public static final int notification_template_icon_group = 2130968922;
        public static final int notification_template_part_chronometer = 2130968926;
        public static final int notification_template_part_time = 2130968927;
        public static final int notify_normal = 2130968935;
    }

    public static final class string {
        public static final int app_name = 2131296401;
        public static final int status_bar_notification_info_overflow = 2131296323;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493007;
        public static final int TextAppearance_Compat_Notification_Info = 2131493008;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493180;
        public static final int TextAppearance_Compat_Notification_Time = 2131493011;
        public static final int TextAppearance_Compat_Notification_Title = 2131493013;
        public static final int Widget_Compat_NotificationActionContainer = 2131493016;
        public static final int Widget_Compat_NotificationActionText = 2131493017;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130772328, 2130772329, 2130772330, 2130772331, 2130772332, 2130772333};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130772334, 2130772335, 2130772336};
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
