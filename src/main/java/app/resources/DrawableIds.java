/*
 * Maps drawable names to int ids held in public static final fields, which callers read directly;
 * there are no methods and no instance state. The fields are listed in ASCII order of their names,
 * and their values rise in that same order. Every value shares the high bits 0x7f070000 and
 * differs only in the low byte, which runs from 0x06 up to 0xe8. Every field except unknown_small
 * is a compile-time constant, so a class that references one copies the number into its own
 * bytecode when compiled, and a changed value reaches that class only after it is recompiled.
 */
package app.resources;

/**
 * Drawable resource ids of the app.
 */
public final class DrawableIds {
    /**
     * Each value is below 0x80000000, so each is a positive int, and signed comparison orders them
     * the same way as their hex form. As a worked case, 0x7f070006 is 0x7f000000 + 0x70000 + 6 =
     * 2130706432 + 458752 + 6 = 2131165190, which is what printing this field in decimal shows;
     * Integer.toHexString gives back 7f070006.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * The _000 and _015 names sort as strings and get consecutive ids, 0x0b and 0x0c, so the
     * digits in a name say nothing about the gap between ids.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    /**
     * The suffixes 00001 and 00012 differ by 11, yet the ids are 0x13 and 0x14, one apart, because
     * the ids follow the order of the entries and not the numbers in their names.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    /**
     * This closes the unbroken run that starts at 0x06, where each field is exactly one above the
     * field before it.
     */
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * The value jumps by 3 from 0x5b to 0x5e, and no field holds 0x5c or 0x5d, so adding one to a
     * known id does not reliably give another field: 0x7f07005b + 1 = 0x7f07005c matches nothing
     * here.
     */
    public static final int alert = 0x7f07005e;
    public static final int app_launcher = 0x7f07005f;
    public static final int avd_hide_password = 0x7f070060;
    public static final int avd_show_password = 0x7f070061;
    /**
     * b_twitter sorts before background because '_' (0x5F) is below 'a' (0x61) in ASCII, and its
     * value 0x62 is likewise one below 0x63, so name order and value order still agree.
     */
    public static final int b_twitter = 0x7f070062;
    public static final int background = 0x7f070063;
    public static final int background_impostazioni = 0x7f070064;
    public static final int backroundlistdialog = 0x7f070065;
    public static final int bt_tweet = 0x7f070066;
    public static final int bt_tweet_nero = 0x7f070067;
    /**
     * btn_ follows bt_tweet_nero for the same reason: '_' is below 'n', and 0x68 comes right after
     * 0x67.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070068;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070069;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07006a;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07006b;
    public static final int btn_radio_off_mtrl = 0x7f07006c;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
    public static final int btn_radio_on_mtrl = 0x7f07006e;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
    public static final int buttondialerbackground = 0x7f070070;
    public static final int buttondialersel = 0x7f070071;
    public static final int chiedieditbackground = 0x7f070072;
    /**
     * The ids skip from 0x72 to 0x86, so 0x73 through 0x85, nineteen values, match no field, and a
     * lookup over the listed ids must not assume a dense range.
     */
    public static final int confermabackground = 0x7f070086;
    public static final int design_fab_background = 0x7f070087;
    public static final int design_ic_visibility = 0x7f070088;
    public static final int design_ic_visibility_off = 0x7f070089;
    public static final int design_password_eye = 0x7f07008a;
    public static final int design_snackbar_background = 0x7f07008b;
    public static final int divider = 0x7f07008c;
    public static final int edit_icon_sel = 0x7f07008d;
    public static final int editcerca = 0x7f07008e;
    /**
     * A second gap, from 0x8e to 0x91, leaves 0x8f and 0x90 unused. Any table indexed by the low
     * byte needs entries, or checks, for these holes.
     */
    public static final int ic_action_dialer = 0x7f070091;
    public static final int ic_action_ic_registro_chiamate = 0x7f070092;
    public static final int ic_action_preferiti = 0x7f070093;
    public static final int ic_action_rubrica = 0x7f070094;
    public static final int ic_action_settings = 0x7f070095;
    public static final int ic_alert = 0x7f070096;
    public static final int ic_cancel = 0x7f070097;
    public static final int ic_cancel_dialer = 0x7f070098;
    public static final int ic_circle = 0x7f070099;
    public static final int ic_clock_black_24dp = 0x7f07009a;
    public static final int ic_conferma = 0x7f07009b;
    public static final int ic_conferma_clk = 0x7f07009c;
    public static final int ic_conferma_icon_sel = 0x7f07009d;
    public static final int ic_edit = 0x7f07009e;
    public static final int ic_email = 0x7f07009f;
    public static final int ic_email_clk = 0x7f0700a0;
    public static final int ic_email_icon_sel = 0x7f0700a1;
    public static final int ic_info = 0x7f0700a2;
    public static final int ic_keyboard_black_24dp = 0x7f0700a3;
    /**
     * ic_m3_ entries come before ic_mtrl_ because the digit '3' sorts below 't', and the ids
     * follow, 0xa4 to 0xa6 ahead of 0xa7.
     */
    public static final int ic_m3_chip_check = 0x7f0700a4;
    public static final int ic_m3_chip_checked_circle = 0x7f0700a5;
    public static final int ic_m3_chip_close = 0x7f0700a6;
    public static final int ic_mtrl_checked_circle = 0x7f0700a7;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700a8;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700a9;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700aa;
    public static final int ic_save = 0x7f0700ab;
    public static final int infobackgroundsel = 0x7f0700ac;
    public static final int logo = 0x7f0700ad;
    public static final int logosouthengineering = 0x7f0700ae;
    public static final int logosplash = 0x7f0700af;
    /**
     * The m3_ block sits ahead of material_ and mtrl_ for the same digit-before-letter reason,
     * with 0xb0 to 0xb7 preceding 0xb8.
     */
    public static final int m3_appbar_background = 0x7f0700b0;
    public static final int m3_popupmenu_background_overlay = 0x7f0700b1;
    public static final int m3_radiobutton_ripple = 0x7f0700b2;
    public static final int m3_selection_control_ripple = 0x7f0700b3;
    public static final int m3_tabs_background = 0x7f0700b4;
    public static final int m3_tabs_line_indicator = 0x7f0700b5;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0700b6;
    public static final int m3_tabs_transparent_background = 0x7f0700b7;
    public static final int material_cursor_drawable = 0x7f0700b8;
    public static final int material_ic_calendar_black_24dp = 0x7f0700b9;
    public static final int material_ic_clear_black_24dp = 0x7f0700ba;
    public static final int material_ic_edit_black_24dp = 0x7f0700bb;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700bc;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700bd;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700be;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700bf;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700c0;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700c1;
    /**
     * mtrl_ sorts after material_ since 'a' is below 't' at the second letter, so this run begins
     * at 0xc2, one past the last material_ id, 0xc1.
     */
    public static final int mtrl_dialog_background = 0x7f0700c2;
    public static final int mtrl_dropdown_arrow = 0x7f0700c3;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0700c4;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0700c5;
    public static final int mtrl_ic_cancel = 0x7f0700c6;
    public static final int mtrl_ic_error = 0x7f0700c7;
    public static final int mtrl_navigation_bar_item_background = 0x7f0700c8;
    public static final int mtrl_popupmenu_background = 0x7f0700c9;
    public static final int mtrl_popupmenu_background_overlay = 0x7f0700ca;
    public static final int mtrl_tabs_default_indicator = 0x7f0700cb;
    public static final int navigation_empty_icon = 0x7f0700cc;
    /**
     * The notification_ run fills 0xcd through 0xd7 without holes. notify_ at 0xd8 comes after it
     * because 'i' sorts below 'y'.
     */
    public static final int notification_action_background = 0x7f0700cd;
    public static final int notification_bg = 0x7f0700ce;
    public static final int notification_bg_low = 0x7f0700cf;
    public static final int notification_bg_low_normal = 0x7f0700d0;
    public static final int notification_bg_low_pressed = 0x7f0700d1;
    public static final int notification_bg_normal = 0x7f0700d2;
    public static final int notification_bg_normal_pressed = 0x7f0700d3;
    public static final int notification_icon_background = 0x7f0700d4;
    public static final int notification_template_icon_bg = 0x7f0700d5;
    public static final int notification_template_icon_low_bg = 0x7f0700d6;
    public static final int notification_tile_bg = 0x7f0700d7;
    public static final int notify_panel_notification_icon_bg = 0x7f0700d8;
    public static final int numbercolor = 0x7f0700d9;
    public static final int sfondo_button = 0x7f0700da;
    public static final int sfondo_button_pressed = 0x7f0700db;
    /**
     * sfondoheader follows both sfondo_button names because '_' sorts below 'h', which keeps its
     * id, 0xdc, above theirs, 0xda and 0xdb.
     */
    public static final int sfondoheader = 0x7f0700dc;
    public static final int sms = 0x7f0700dd;
    public static final int sms_clk = 0x7f0700de;
    public static final int sms_icon_sel = 0x7f0700df;
    public static final int test_custom_background = 0x7f0700e0;
    public static final int textcolorinv = 0x7f0700e1;
    public static final int tooltip_frame_dark = 0x7f0700e2;
    public static final int tooltip_frame_light = 0x7f0700e3;
    /**
     * trash, trash_icon_sel and trash_sel take the consecutive ids 0xe4, 0xe5 and 0xe6, with the
     * shorter name first.
     */
    public static final int trash = 0x7f0700e4;
    public static final int trash_icon_sel = 0x7f0700e5;
    public static final int trash_sel = 0x7f0700e6;
    /**
     * A blank final with no initializer here. Java requires the static block below to assign it
     * exactly once. Because it is not a constant expression, it cannot be used as a case label in
     * a switch. Other classes read it from this class at run time rather than copying it in, so a
     * new value here reaches them without recompiling, and their first read starts initialization
     * of this class.
     */
    public static final int unknown_small;
    /**
     * 0xe8 is one above the 0xe7 that the static block assigns to unknown_small, so the ascending
     * order still holds. At 0x7f0700e8, or 2131165416, this is the largest value here.
     */
    public static final int unknown_small_old = 0x7f0700e8;

    static {
        // Runs once, when the class is initialized. Reading any of the constant fields alone does
        // not trigger this, because those values are already copied into the reading class, so
        // only access to unknown_small, or another initialization trigger, sets it to 0x7f0700e7.
        unknown_small = 0x7f0700e7;
    }
}
