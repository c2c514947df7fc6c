package com.fenvabex.jni;

public final class R {

    private R() {
    }

    public static final class xml {
        public static final int permission_file_paths = 2131689476;

        private xml() {
        }
    }


    public static final class styleable {
        public static final int[] FontFamily = {2130837660, 2130837661, 2130837662, 2130837663, 2130837664, 2130837665};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837658, 2130837666, 2130837667, 2130837668,
                2130837870};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class style {
        public static final int Permission = 2131558569;
        public static final int Permission_Theme = 2131558570;
        public static final int Permission_Theme_Activity = 2131558571;
        public static final int Permission_Theme_Dialog = 2131558572;
        public static final int TextAppearance_Compat_Notification = 2131558656;
        public static final int TextAppearance_Compat_Notification_Info = 2131558657;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558658;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558659;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558660;
        public static final int TextAppearance_Compat_Notification_Media = 2131558661;
        public static final int TextAppearance_Compat_Notification_Time = 2131558662;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558663;
        public static final int TextAppearance_Compat_Notification_Title = 2131558664;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558665;
        public static final int Widget_Compat_NotificationActionContainer = 2131558776;
        public static final int Widget_Compat_NotificationActionText = 2131558777;

        private style() {
        }
    }

    public static final class string {
        public static final int dialog_button_cancel = 2131492904;
        public static final int dialog_button_continue = 2131492905;
        public static final int dialog_button_setting = 2131492907;
        public static final int dialog_title_permission_rationale = 2131492914;
        public static final int msg_permission_rationale = 2131492935;
        public static final int msg_permission_rationale_always_failed = 2131492936;
        public static final int permission_name_calendar = 2131492948;
        public static final int permission_name_camera = 2131492949;
        public static final int permission_name_contacts = 2131492950;
        public static final int permission_name_location = 2131492951;
        public static final int permission_name_microphone = 2131492952;
        public static final int permission_name_phone = 2131492953;
        public static final int permission_name_sensors = 2131492954;
        public static final int permission_name_sms = 2131492955;
        public static final int permission_name_storage = 2131492956;
        public static final int status_bar_notification_info_overflow = 2131493008;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361858;
        public static final int notification_action_tombstone = 2131361859;
        public static final int notification_media_action = 2131361860;
        public static final int notification_media_cancel_action = 2131361861;
        public static final int notification_template_big_media = 2131361862;
        public static final int notification_template_big_media_custom = 2131361863;
        public static final int notification_template_big_media_narrow = 2131361864;
        public static final int notification_template_big_media_narrow_custom = 2131361865;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_icon_group = 2131361867;
        public static final int notification_template_lines_media = 2131361868;
        public static final int notification_template_media = 2131361869;
        public static final int notification_template_media_custom = 2131361870;
        public static final int notification_template_part_chronometer = 2131361871;
        public static final int notification_template_part_time = 2131361872;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230726;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165223;
        public static final int action_container = 2131165231;
        public static final int action_divider = 2131165233;
        public static final int action_image = 2131165234;
        public static final int action_text = 2131165240;
        public static final int actions = 2131165241;
        public static final int async = 2131165248;
        public static final int blocking = 2131165257;
        public static final int cancel_action = 2131165275;
        public static final int chronometer = 2131165282;
        public static final int end_padder = 2131165307;
        public static final int forever = 2131165318;
        public static final int icon = 2131165331;
        public static final int icon_group = 2131165333;
        public static final int info = 2131165357;
        public static final int italic = 2131165359;
        public static final int line1 = 2131165365;
        public static final int line3 = 2131165366;
        public static final int media_actions = 2131165373;
        public static final int normal = 2131165379;
        public static final int notification_background = 2131165380;
        public static final int notification_main_column = 2131165381;
        public static final int notification_main_column_container = 2131165382;
        public static final int right_icon = 2131165400;
        public static final int right_side = 2131165401;
        public static final int status_bar_latest_event_content = 2131165434;
        public static final int text = 2131165447;
        public static final int text2 = 2131165448;
        public static final int time = 2131165452;
        public static final int title = 2131165453;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099812;
        public static final int notification_bg = 2131099813;
        public static final int notification_bg_low = 2131099814;
        public static final int notification_bg_low_normal = 2131099815;
        public static final int notification_bg_low_pressed = 2131099816;
        public static final int notification_bg_normal = 2131099817;
        public static final int notification_bg_normal_pressed = 2131099818;
        public static final int notification_icon_background = 2131099819;
        public static final int notification_template_icon_bg = 2131099820;
        public static final int notification_template_icon_low_bg = 2131099821;
        public static final int notification_tile_bg = 2131099822;
        public static final int notify_panel_notification_icon_bg = 2131099823;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034200;
        public static final int compat_button_inset_vertical_material = 2131034201;
        public static final int compat_button_padding_horizontal_material = 2131034202;
        public static final int compat_button_padding_vertical_material = 2131034203;
        public static final int compat_control_corner_material = 2131034204;
        public static final int notification_action_icon_size = 2131034224;
        public static final int notification_action_text_size = 2131034225;
        public static final int notification_big_circle_margin = 2131034226;
        public static final int notification_content_margin_start = 2131034227;
        public static final int notification_large_icon_height = 2131034228;
        public static final int notification_large_icon_width = 2131034229;
        public static final int notification_main_column_padding_top = 2131034230;
        public static final int notification_media_narrow_margin = 2131034231;
        public static final int notification_right_icon_size = 2131034232;
        public static final int notification_right_side_padding_top = 2131034233;
        public static final int notification_small_icon_background_padding = 2131034234;
        public static final int notification_small_icon_size_as_large = 2131034235;
        public static final int notification_subtext_size = 2131034236;
        public static final int notification_top_pad = 2131034237;
        public static final int notification_top_pad_large_text = 2131034238;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968653;
        public static final int notification_icon_bg_color = 2130968654;
        public static final int notification_material_background_media_default_color = 2130968655;
        public static final int primary_text_default_material_dark = 2130968660;
        public static final int ripple_material_light = 2130968684;
        public static final int secondary_text_default_material_dark = 2130968685;
        public static final int secondary_text_default_material_light = 2130968686;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130837658;
        public static final int fontProviderAuthority = 2130837660;
        public static final int fontProviderCerts = 2130837661;
        public static final int fontProviderFetchStrategy = 2130837662;
        public static final int fontProviderFetchTimeout = 2130837663;
        public static final int fontProviderPackage = 2130837664;
        public static final int fontProviderQuery = 2130837665;
        public static final int fontStyle = 2130837666;
        public static final int fontWeight = 2130837668;

        private attr() {
        }
    }

}
