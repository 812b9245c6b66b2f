package com.lorredex.push;

public final  class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{com.lorredex.push.R.attr.fontProviderAuthority, com.lorredex.push.R.attr.fontProviderCerts, com.lorredex.push.R.attr.fontProviderFetchStrategy, com.lorredex.push.R.attr.fontProviderFetchTimeout, com.lorredex.push.R.attr.fontProviderPackage, com.lorredex.push.R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, com.lorredex.push.R.attr.font, com.lorredex.push.R.attr.fontStyle, 2130837646, com.lorredex.push.R.attr.fontWeight, 2130837830};
        public static final int[] LoadingImageView = new int[]{com.lorredex.push.R.attr.circleCrop, com.lorredex.push.R.attr.imageAspectRatio, com.lorredex.push.R.attr.imageAspectRatioAdjust};
        public static final int[] SignInButton = new int[]{com.lorredex.push.R.attr.buttonSize, com.lorredex.push.R.attr.colorScheme, com.lorredex.push.R.attr.scopeUris};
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
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131624197;
        public static final int TextAppearance_Compat_Notification_Info = 2131624198;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624199;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624200;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624201;
        public static final int TextAppearance_Compat_Notification_Media = 2131624202;
        public static final int TextAppearance_Compat_Notification_Time = 2131624203;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624204;
        public static final int TextAppearance_Compat_Notification_Title = 2131624205;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624206;
        public static final int Widget_Compat_NotificationActionContainer = 2131624318;
        public static final int Widget_Compat_NotificationActionText = 2131624319;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131558442;
        public static final int common_google_play_services_enable_button = 2131558470;
        public static final int common_google_play_services_enable_text = 2131558471;
        public static final int common_google_play_services_enable_title = 2131558472;
        public static final int common_google_play_services_install_button = 2131558473;
        public static final int common_google_play_services_install_text = 2131558474;
        public static final int common_google_play_services_install_title = 2131558475;
        public static final int common_google_play_services_notification_ticker = 2131558477;
        public static final int common_google_play_services_unknown_issue = 2131558478;
        public static final int common_google_play_services_unsupported_text = 2131558479;
        public static final int common_google_play_services_update_button = 2131558480;
        public static final int common_google_play_services_update_text = 2131558481;
        public static final int common_google_play_services_update_title = 2131558482;
        public static final int common_google_play_services_updating_text = 2131558483;
        public static final int common_google_play_services_wear_update_text = 2131558484;
        public static final int common_open_on_phone = 2131558485;
        public static final int common_signin_button_text = 2131558486;
        public static final int common_signin_button_text_long = 2131558487;
        public static final int status_bar_notification_info_overflow = 2131558564;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131361830;
        public static final int notification_action_tombstone = 2131361831;
        public static final int notification_media_action = 2131361832;
        public static final int notification_media_cancel_action = 2131361833;
        public static final int notification_template_big_media = 2131361834;
        public static final int notification_template_big_media_custom = 2131361835;
        public static final int notification_template_big_media_narrow = 2131361836;
        public static final int notification_template_big_media_narrow_custom = 2131361837;
        public static final int notification_template_custom_big = 2131361838;
        public static final int notification_template_icon_group = 2131361839;
        public static final int notification_template_lines_media = 2131361840;
        public static final int notification_template_media = 2131361841;
        public static final int notification_template_media_custom = 2131361842;
        public static final int notification_template_part_chronometer = 2131361843;
        public static final int notification_template_part_time = 2131361844;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131296258;
        public static final int google_play_services_version = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296263;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131230731;
        public static final int action_container = 2131230739;
        public static final int action_divider = 2131230741;
        public static final int action_image = 2131230742;
        public static final int action_text = 2131230748;
        public static final int actions = 2131230749;
        public static final int adjust_height = 2131230752;
        public static final int adjust_width = 2131230753;
        public static final int async = 2131230757;
        public static final int auto = 2131230758;
        public static final int blocking = 2131230761;
        public static final int cancel_action = 2131230764;
        public static final int center = 2131230766;
        public static final int chronometer = 2131230772;
        public static final int dark = 2131230782;
        public static final int end_padder = 2131230792;
        public static final int forever = 2131230831;
        public static final int icon = 2131230836;
        public static final int icon_group = 2131230837;
        public static final int icon_only = 2131230838;
        public static final int info = 2131230841;
        public static final int italic = 2131230842;
        public static final int light = 2131230844;
        public static final int line1 = 2131230845;
        public static final int line3 = 2131230846;
        public static final int media_actions = 2131230849;
        public static final int none = 2131230855;
        public static final int normal = 2131230856;
        public static final int notification_background = 2131230857;
        public static final int notification_main_column = 2131230858;
        public static final int notification_main_column_container = 2131230859;
        public static final int radio = 2131230872;
        public static final int right_icon = 2131230875;
        public static final int right_side = 2131230876;
        public static final int standard = 2131230912;
        public static final int status_bar_latest_event_content = 2131230914;
        public static final int text = 2131230925;
        public static final int text2 = 2131230926;
        public static final int time = 2131230931;
        public static final int title = 2131230932;
        public static final int wide = 2131230944;
        public static final int wrap_content = 2131230946;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_full_open_on_phone = 2131099732;
        public static final int common_google_signin_btn_icon_dark = 2131099733;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099734;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099735;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099736;
        public static final int common_google_signin_btn_icon_disabled = 2131099737;
        public static final int common_google_signin_btn_icon_light = 2131099738;
        public static final int common_google_signin_btn_icon_light_focused = 2131099739;
        public static final int common_google_signin_btn_icon_light_normal = 2131099740;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099741;
        public static final int common_google_signin_btn_text_dark = 2131099742;
        public static final int common_google_signin_btn_text_dark_focused = 2131099743;
        public static final int common_google_signin_btn_text_dark_normal = 2131099744;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099745;
        public static final int common_google_signin_btn_text_disabled = 2131099746;
        public static final int common_google_signin_btn_text_light = 2131099747;
        public static final int common_google_signin_btn_text_light_focused = 2131099748;
        public static final int common_google_signin_btn_text_light_normal = 2131099749;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099750;
        public static final int googleg_disabled_color_18 = 2131099789;
        public static final int googleg_standard_color_18 = 2131099790;
        public static final int notification_action_background = 2131099799;
        public static final int notification_bg = 2131099800;
        public static final int notification_bg_low = 2131099801;
        public static final int notification_bg_low_normal = 2131099802;
        public static final int notification_bg_low_pressed = 2131099803;
        public static final int notification_bg_normal = 2131099804;
        public static final int notification_bg_normal_pressed = 2131099805;
        public static final int notification_icon_background = 2131099806;
        public static final int notification_template_icon_bg = 2131099807;
        public static final int notification_template_icon_low_bg = 2131099808;
        public static final int notification_tile_bg = 2131099809;
        public static final int notify_panel_notification_icon_bg = 2131099810;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;
        public static final int notification_action_icon_size = 2131034205;
        public static final int notification_action_text_size = 2131034206;
        public static final int notification_big_circle_margin = 2131034207;
        public static final int notification_content_margin_start = 2131034208;
        public static final int notification_large_icon_height = 2131034209;
        public static final int notification_large_icon_width = 2131034210;
        public static final int notification_main_column_padding_top = 2131034211;
        public static final int notification_media_narrow_margin = 2131034212;
        public static final int notification_right_icon_size = 2131034213;
        public static final int notification_right_side_padding_top = 2131034214;
        public static final int notification_small_icon_background_padding = 2131034215;
        public static final int notification_small_icon_size_as_large = 2131034216;
        public static final int notification_subtext_size = 2131034217;
        public static final int notification_top_pad = 2131034218;
        public static final int notification_top_pad_large_text = 2131034219;
    }

    public static final class color {
        private color() {
        }

        public static final int common_google_signin_btn_text_dark = 2130968619;
        public static final int common_google_signin_btn_text_dark_default = 2130968620;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968621;
        public static final int common_google_signin_btn_text_dark_focused = 2130968622;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968623;
        public static final int common_google_signin_btn_text_light = 2130968624;
        public static final int common_google_signin_btn_text_light_default = 2130968625;
        public static final int common_google_signin_btn_text_light_disabled = 2130968626;
        public static final int common_google_signin_btn_text_light_focused = 2130968627;
        public static final int common_google_signin_btn_text_light_pressed = 2130968628;
        public static final int common_google_signin_btn_tint = 2130968629;
        public static final int notification_action_color_filter = 2130968654;
        public static final int notification_icon_bg_color = 2130968655;
        public static final int notification_material_background_media_default_color = 2130968656;
        public static final int primary_text_default_material_dark = 2130968661;
        public static final int ripple_material_light = 2130968666;
        public static final int secondary_text_default_material_dark = 2130968667;
        public static final int secondary_text_default_material_light = 2130968668;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class attr {
        private attr() {
        }

        public static final int buttonSize = 2130837577;
        public static final int circleCrop = 2130837584;
        public static final int colorScheme = 2130837599;
        public static final int font = 2130837637;
        public static final int fontProviderAuthority = 2130837639;
        public static final int fontProviderCerts = 2130837640;
        public static final int fontProviderFetchStrategy = 2130837641;
        public static final int fontProviderFetchTimeout = 2130837642;
        public static final int fontProviderPackage = 2130837643;
        public static final int fontProviderQuery = 2130837644;
        public static final int fontStyle = 2130837645;
        public static final int fontWeight = 2130837647;
        public static final int imageAspectRatio = 2130837661;
        public static final int imageAspectRatioAdjust = 2130837662;
        public static final int scopeUris = 2130837748;
    }
}
