/*
 * Maps string names to fixed int identifiers, grouped under the nested class StringIds, and
 * nothing here computes a value. Because every field is public static final int with a literal
 * initializer, the Java compiler copies each value into any class that reads it. A changed value
 * therefore reaches callers only after they are recompiled too. No two constants in the listing
 * share a value, so each name picks out one identifier.
 */
package com.talvivan.sdk;

/**
 * Holds no state and declares no constructor, so Java supplies an implicit public one. The class
 * serves only as a namespace, and callers reach the constants as ResourceIds.StringIds.name.
 */
public final class ResourceIds {

    /**
     * Being static, the nested class needs no ResourceIds instance to be loaded or read. The
     * fields follow alphabetical order of name, not numeric order of value, so code must never
     * treat a field's place in the listing as its value.
     */
    public final static class StringIds {
        /**
         * This first run of names runs from 2131296256 to 2131296274 with no gaps. For example,
         * abc_action_bar_home_description_format is 2131296257, one more than the line above it.
         */
        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_home_description_format = 2131296257;
        public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
        public static final int abc_action_bar_up_description = 2131296259;
        public static final int abc_action_menu_overflow_description = 2131296260;
        public static final int abc_action_mode_done = 2131296261;
        public static final int abc_activity_chooser_view_see_all = 2131296262;
        public static final int abc_activitychooserview_choose_application = 2131296263;
        public static final int abc_capital_off = 2131296264;
        public static final int abc_capital_on = 2131296265;
        public static final int abc_search_hint = 2131296266;
        public static final int abc_searchview_description_clear = 2131296267;
        public static final int abc_searchview_description_query = 2131296268;
        public static final int abc_searchview_description_search = 2131296269;
        public static final int abc_searchview_description_submit = 2131296270;
        public static final int abc_searchview_description_voice = 2131296271;
        public static final int abc_shareactionprovider_share_with = 2131296272;
        public static final int abc_shareactionprovider_share_with_application = 2131296273;
        public static final int abc_toolbar_collapse_description = 2131296274;
        /**
         * Sorting by name puts app_name (2131296278) above status_bar_notification_info_overflow
         * (2131296276), so a larger value can appear earlier in the list.
         */
        public static final int app_name = 2131296278;
        public static final int error_create_doc = 2131296491;
        /**
         * The six spen_ names hold consecutive values from 2131296897 to 2131296902. A value added
         * to this run must not reuse one already present here.
         */
        public static final int spen_disabled = 2131296897;
        public static final int spen_need_install = 2131296898;
        public static final int spen_need_update = 2131296899;
        public static final int spen_not_supported = 2131296900;
        public static final int spen_recommend_update = 2131296901;
        public static final int spen_update_available = 2131296902;
        /**
         * This value, 2131296276, is smaller than app_name's 2131296278 even though it comes later
         * in the list, because the order follows names.
         */
        public static final int status_bar_notification_info_overflow = 2131296276;
        /**
         * The values 2131296947 here and 2131296948 for string_title sit next to each other in
         * number but far apart in the list, since names set the order.
         */
        public static final int stms_appgroup = 2131296947;
        /**
         * Java field names are case-sensitive, so callers must spell string_Spuit with its capital
         * S exactly as written here.
         */
        public static final int string_Spuit = 2131296324;
        public static final int string_add = 2131296325;
        public static final int string_add_preset = 2131296326;
        public static final int string_align = 2131296327;
        public static final int string_align_center = 2131296328;
        public static final int string_align_justify = 2131296329;
        public static final int string_align_left = 2131296330;
        public static final int string_align_right = 2131296331;
        public static final int string_alignment = 2131296332;
        public static final int string_already_exists = 2131296333;
        public static final int string_amemo_more = 2131296334;
        public static final int string_auto_moving = 2131296335;
        public static final int string_back = 2131296336;
        /**
         * string_beutify sits between string_back (2131296336) and string_bold (2131296337) but
         * holds 2131296913, so a search by numeric range around its neighbours would miss it.
         */
        public static final int string_beutify = 2131296913;
        public static final int string_bold = 2131296337;
        public static final int string_brush = 2131296338;
        public static final int string_bullet = 2131296339;
        public static final int string_button = 2131296340;
        public static final int string_calligraphy_pen = 2131296341;
        public static final int string_cancel = 2131296342;
        public static final int string_chinese_brush = 2131296343;
        public static final int string_clear_all = 2131296344;
        public static final int string_close = 2131296345;
        public static final int string_color = 2131296346;
        /**
         * The string_color_ run covers 60 names with the contiguous values 2131296347 to
         * 2131296406. That includes string_color_current, string_color_new, string_color_palette,
         * string_color_picker_tts and string_color_set, which are not colour names.
         */
        public static final int string_color_amber = 2131296347;
        public static final int string_color_black = 2131296348;
        public static final int string_color_blue = 2131296349;
        public static final int string_color_blue_violet = 2131296350;
        public static final int string_color_brown = 2131296351;
        public static final int string_color_burgundy = 2131296352;
        public static final int string_color_burnt_umber = 2131296353;
        public static final int string_color_chartreuse = 2131296354;
        public static final int string_color_coral = 2131296355;
        public static final int string_color_crimson = 2131296356;
        public static final int string_color_current = 2131296357;
        public static final int string_color_cyan = 2131296358;
        public static final int string_color_dark_blue = 2131296359;
        public static final int string_color_dark_cyan = 2131296360;
        public static final int string_color_dark_grey = 2131296361;
        public static final int string_color_dark_salmon = 2131296362;
        public static final int string_color_deep_orange = 2131296363;
        public static final int string_color_dim_grey = 2131296364;
        public static final int string_color_forest_green = 2131296365;
        public static final int string_color_gold = 2131296366;
        public static final int string_color_green = 2131296367;
        public static final int string_color_grey = 2131296368;
        public static final int string_color_hot_pink = 2131296369;
        public static final int string_color_indigo = 2131296370;
        public static final int string_color_light_pink = 2131296371;
        public static final int string_color_light_salmon = 2131296372;
        public static final int string_color_lilac = 2131296373;
        public static final int string_color_lime = 2131296374;
        public static final int string_color_lime_green = 2131296375;
        public static final int string_color_magenta = 2131296376;
        public static final int string_color_maroon = 2131296377;
        public static final int string_color_medium_orchid = 2131296378;
        public static final int string_color_new = 2131296379;
        public static final int string_color_olive_drab = 2131296380;
        public static final int string_color_orange = 2131296381;
        public static final int string_color_palette = 2131296382;
        public static final int string_color_peach_puff = 2131296383;
        public static final int string_color_peacock_blue = 2131296384;
        public static final int string_color_permanent_violet = 2131296385;
        /**
         * Sorting by name places this non-colour entry inside the colour run, and its value
         * 2131296386 follows the run's sequence.
         */
        public static final int string_color_picker_tts = 2131296386;
        public static final int string_color_pink = 2131296387;
        public static final int string_color_pitch_black = 2131296388;
        public static final int string_color_plum = 2131296389;
        public static final int string_color_purple = 2131296390;
        public static final int string_color_red = 2131296391;
        public static final int string_color_royal_blue = 2131296392;
        public static final int string_color_saddle_brown = 2131296393;
        public static final int string_color_sap_green = 2131296394;
        public static final int string_color_sea_green = 2131296395;
        public static final int string_color_set = 2131296396;
        public static final int string_color_sky_blue = 2131296397;
        public static final int string_color_steel_blue = 2131296398;
        public static final int string_color_tap_to_apply = 2131296399;
        public static final int string_color_teal = 2131296400;
        public static final int string_color_tomato = 2131296401;
        public static final int string_color_vandyke_brown = 2131296402;
        public static final int string_color_viridian = 2131296403;
        public static final int string_color_white = 2131296404;
        public static final int string_color_yellow = 2131296405;
        public static final int string_color_yellow_ochre = 2131296406;
        public static final int string_copied_to_clipboard = 2131296407;
        public static final int string_correction_pen = 2131296408;
        public static final int string_cursive = 2131296409;
        public static final int string_delete_preset = 2131296410;
        /**
         * string_delete_text holds 2131296919 while its neighbours string_delete_preset and
         * string_done hold 2131296410 and 2131296411. The two string_dialog_ names after it hold
         * 2131296914 and 2131296915.
         */
        public static final int string_delete_text = 2131296919;
        public static final int string_dialog_cancel = 2131296914;
        public static final int string_dialog_ok = 2131296915;
        public static final int string_done = 2131296411;
        public static final int string_drag_to_resize = 2131296412;
        public static final int string_dropdown_list = 2131296413;
        public static final int string_dummy = 2131296414;
        public static final int string_enter = 2131296415;
        /**
         * string_erase_by_stroke holds 2131296912, while string_erase_line_by_line on the next
         * line holds 2131296416, so related names need not have nearby values.
         */
        public static final int string_erase_by_stroke = 2131296912;
        public static final int string_erase_line_by_line = 2131296416;
        public static final int string_erase_touched_area = 2131296417;
        public static final int string_eraser_settings = 2131296418;
        public static final int string_failed_to_recognise_shape = 2131296419;
        public static final int string_font_color = 2131296420;
        public static final int string_font_size = 2131296421;
        public static final int string_font_type = 2131296422;
        public static final int string_fountain_pen = 2131296423;
        public static final int string_gradation = 2131296424;
        public static final int string_indent = 2131296425;
        public static final int string_italic = 2131296426;
        public static final int string_large = 2131296427;
        public static final int string_lasso = 2131296428;
        public static final int string_line_spacing = 2131296429;
        public static final int string_marker = 2131296430;
        public static final int string_minus = 2131296431;
        public static final int string_modulation = 2131296432;
        public static final int string_move_down = 2131296433;
        public static final int string_move_left = 2131296434;
        public static final int string_move_right = 2131296435;
        public static final int string_move_up = 2131296436;
        public static final int string_next = 2131296437;
        public static final int string_no_pen_history = 2131296438;
        public static final int string_no_preset = 2131296439;
        /**
         * string_not_selected (2131296482), string_pen_tab (2131296483), string_preset_tab
         * (2131296484) and string_selected (2131296485) form a consecutive run of their own.
         * Sorting by name spreads them through the list.
         */
        public static final int string_not_selected = 2131296482;
        public static final int string_opaque = 2131296440;
        public static final int string_palette = 2131296441;
        public static final int string_paragraph = 2131296442;
        public static final int string_pasted_to_clipboard = 2131296443;
        public static final int string_pen = 2131296444;
        public static final int string_pen_preset = 2131296445;
        public static final int string_pen_settings = 2131296446;
        public static final int string_pen_tab = 2131296483;
        public static final int string_pencil = 2131296447;
        public static final int string_plus = 2131296448;
        public static final int string_popup = 2131296449;
        public static final int string_preset = 2131296450;
        public static final int string_preset_tab = 2131296484;
        public static final int string_previous = 2131296451;
        /**
         * The two string_reached_maximum_ names hold consecutive values, 2131296452 and
         * 2131296453, one per line.
         */
        public static final int string_reached_maximum_input = 2131296452;
        public static final int string_reached_maximum_preset = 2131296453;
        public static final int string_recent_color = 2131296454;
        public static final int string_rectangle = 2131296455;
        public static final int string_reset = 2131296456;
        public static final int string_resize = 2131296457;
        public static final int string_select_color = 2131296458;
        public static final int string_selected = 2131296485;
        public static final int string_selection_mode = 2131296459;
        public static final int string_set = 2131296460;
        public static final int string_setting = 2131296461;
        public static final int string_small = 2131296462;
        public static final int string_special = 2131296463;
        public static final int string_sustenance = 2131296464;
        public static final int string_switch_to_front_camera = 2131296465;
        public static final int string_switch_to_rear_camera = 2131296466;
        public static final int string_tab_selected_tts = 2131296467;
        public static final int string_text_settings = 2131296468;
        public static final int string_thick = 2131296469;
        public static final int string_thickness = 2131296470;
        public static final int string_thin = 2131296471;
        /**
         * string_title holds 2131296948, one more than stms_appgroup. Sorting places it among
         * names near 2131296472, so nearby lines give no clue to its value.
         */
        public static final int string_title = 2131296948;
        public static final int string_transform_back_to_original_shape = 2131296472;
        public static final int string_transform_into_auto_shape = 2131296473;
        public static final int string_transparency = 2131296474;
        public static final int string_transparent = 2131296475;
        public static final int string_unable_to_erase_heavy_lines = 2131296476;
        public static final int string_underline = 2131296477;
        /**
         * The three string_upgrade_ names hold the consecutive values 2131296916 to 2131296918.
         */
        public static final int string_upgrade_notification = 2131296916;
        public static final int string_upgrade_recommended = 2131296917;
        public static final int string_upgrade_required = 2131296918;
    }

}
