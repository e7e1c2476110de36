/*
 * Declares int ids named for colors as public static final fields, grouped by name prefix. Most
 * fields are compile-time constants set in their own declarations. The design_error,
 * mtrl_textinput and design_fab fields are instead blank finals that two static blocks fill. Java
 * therefore treats those fields as ordinary static finals, read when the class initializes, rather
 * than as constants copied into each place that uses them.
 */
package com.dratalin;

/**
 * Final, so no subclass can add to it; every member is a static int.
 */
public final class ColorResources {

    /**
     * Values in this first run rise with the alphabetical order of the names, though not always by
     * one. For example, background_material_light is 0x7f060224, while the next field,
     * bright_foreground_disabled_material_dark, jumps to 0x7f06022e.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060207;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060208;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060209;
    public static final int abc_btn_colored_text_material = 0x7f06020a;
    public static final int abc_color_highlight_material = 0x7f06020b;
    public static final int abc_hint_foreground_material_dark = 0x7f06020c;
    public static final int abc_hint_foreground_material_light = 0x7f06020d;
    public static final int abc_input_method_navigation_guard = 0x7f06020e;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f06020f;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060210;
    public static final int abc_primary_text_material_dark = 0x7f060211;
    public static final int abc_primary_text_material_light = 0x7f060212;
    public static final int abc_search_url_text = 0x7f060213;
    public static final int abc_search_url_text_normal = 0x7f060214;
    public static final int abc_search_url_text_pressed = 0x7f060215;
    public static final int abc_search_url_text_selected = 0x7f060216;
    public static final int abc_secondary_text_material_dark = 0x7f060217;
    public static final int abc_secondary_text_material_light = 0x7f060218;
    public static final int abc_tint_btn_checkable = 0x7f060219;
    public static final int abc_tint_default = 0x7f06021a;
    public static final int abc_tint_edittext = 0x7f06021b;
    public static final int abc_tint_seek_thumb = 0x7f06021c;
    public static final int abc_tint_spinner = 0x7f06021d;
    public static final int abc_tint_switch_track = 0x7f06021e;
    public static final int accent_material_dark = 0x7f06021f;
    public static final int accent_material_light = 0x7f060220;
    public static final int background_floating_material_dark = 0x7f060221;
    public static final int background_floating_material_light = 0x7f060222;
    public static final int background_material_dark = 0x7f060223;
    public static final int background_material_light = 0x7f060224;
    public static final int bright_foreground_disabled_material_dark = 0x7f06022e;
    public static final int bright_foreground_disabled_material_light = 0x7f06022f;
    public static final int bright_foreground_inverse_material_dark = 0x7f060230;
    public static final int bright_foreground_inverse_material_light = 0x7f060231;
    public static final int bright_foreground_material_dark = 0x7f060232;
    public static final int bright_foreground_material_light = 0x7f060233;
    public static final int button_material_dark = 0x7f060234;
    public static final int button_material_light = 0x7f060235;
    public static final int cardview_dark_background = 0x7f060236;
    public static final int cardview_light_background = 0x7f060237;
    public static final int cardview_shadow_end_color = 0x7f060238;
    public static final int cardview_shadow_start_color = 0x7f060239;
    public static final int dim_foreground_disabled_material_dark = 0x7f06024c;
    public static final int dim_foreground_disabled_material_light = 0x7f06024d;
    public static final int dim_foreground_material_dark = 0x7f06024e;
    public static final int dim_foreground_material_light = 0x7f06024f;
    public static final int error_color_material_dark = 0x7f060251;
    public static final int error_color_material_light = 0x7f060252;
    public static final int foreground_material_dark = 0x7f060253;
    public static final int foreground_material_light = 0x7f060254;
    public static final int highlighted_text_material_dark = 0x7f060256;
    public static final int highlighted_text_material_light = 0x7f060257;
    /**
     * material_grey_50 sits between 300 and 600 because the names sort as text, not as numbers,
     * and its value 0x7f06026d follows that text order.
     */
    public static final int material_blue_grey_800 = 0x7f060266;
    public static final int material_blue_grey_900 = 0x7f060267;
    public static final int material_blue_grey_950 = 0x7f060268;
    public static final int material_deep_teal_200 = 0x7f060269;
    public static final int material_deep_teal_500 = 0x7f06026a;
    public static final int material_grey_100 = 0x7f06026b;
    public static final int material_grey_300 = 0x7f06026c;
    public static final int material_grey_50 = 0x7f06026d;
    public static final int material_grey_600 = 0x7f06026e;
    public static final int material_grey_800 = 0x7f06026f;
    public static final int material_grey_850 = 0x7f060270;
    public static final int material_grey_900 = 0x7f060271;
    public static final int primary_dark_material_dark = 0x7f060291;
    public static final int primary_dark_material_light = 0x7f060292;
    public static final int primary_material_dark = 0x7f060293;
    public static final int primary_material_light = 0x7f060294;
    public static final int primary_text_default_material_dark = 0x7f060295;
    public static final int primary_text_default_material_light = 0x7f060296;
    public static final int primary_text_disabled_material_dark = 0x7f060297;
    public static final int primary_text_disabled_material_light = 0x7f060298;
    public static final int ripple_material_dark = 0x7f0602a2;
    public static final int ripple_material_light = 0x7f0602a3;
    public static final int secondary_text_default_material_dark = 0x7f0602a4;
    public static final int secondary_text_default_material_light = 0x7f0602a5;
    public static final int secondary_text_disabled_material_dark = 0x7f0602a6;
    public static final int secondary_text_disabled_material_light = 0x7f0602a7;
    public static final int switch_thumb_disabled_material_dark = 0x7f0602a9;
    public static final int switch_thumb_disabled_material_light = 0x7f0602aa;
    public static final int switch_thumb_material_dark = 0x7f0602ab;
    public static final int switch_thumb_material_light = 0x7f0602ac;
    public static final int switch_thumb_normal_material_dark = 0x7f0602ad;
    public static final int switch_thumb_normal_material_light = 0x7f0602ae;
    public static final int tooltip_background_dark = 0x7f0602b1;
    public static final int tooltip_background_light = 0x7f0602b2;

    /**
     * From here on the fields are not in id order. For example, design_tint_password_toggle
     * (0x7f06024b) is declared before design_snackbar_background_color (0x7f06024a), so look a
     * neighbour up by value rather than by position.
     */
    public static final int design_default_color_primary = 0x7f060240;
    public static final int design_default_color_primary_dark = 0x7f060241;
    /**
     * Blank final with no initializer, so Java requires exactly one assignment in a static
     * initializer, which the first static block makes. Because it is not a constant expression, it
     * cannot be a switch case label, and every read goes through the field instead of being
     * inlined at compile time.
     */
    public static final int design_error;
    public static final int design_tint_password_toggle = 0x7f06024b;
    public static final int design_snackbar_background_color = 0x7f06024a;
    /**
     * Declared apart from the other mtrl_tabs fields further down (0x7f060283 to 0x7f060286), yet
     * its id 0x7f060282 sits directly before theirs.
     */
    public static final int mtrl_tabs_colored_ripple_color = 0x7f060282;
    public static final int mtrl_textinput_default_box_stroke_color;
    public static final int mtrl_textinput_disabled_color;
    public static final int mtrl_textinput_hovered_box_stroke_color;

    static {
        // Static blocks run during class initialization, in textual order with the field
        // initializers. Reading one of these blank finals from another class triggers that
        // initialization, so the value is always set before any outside read.
        design_error = 0x7f060242;
        mtrl_textinput_default_box_stroke_color = 0x7f060288;
        mtrl_textinput_disabled_color = 0x7f060289;
        mtrl_textinput_hovered_box_stroke_color = 0x7f06028b;
    }

    /**
     * Seven more blank finals for the fab stroke and shadow colors, filled by the second static
     * block. The same switch-label and inlining limits as design_error apply.
     */
    public static final int design_fab_stroke_top_outer_color;
    public static final int design_fab_stroke_top_inner_color;
    public static final int design_fab_stroke_end_outer_color;
    public static final int design_fab_stroke_end_inner_color;
    public static final int design_fab_shadow_start_color;
    public static final int design_fab_shadow_mid_color;
    public static final int design_fab_shadow_end_color;

    static {
        // Ids count down as the assignments go on: top_outer gets 0x7f060249 and shadow_end gets
        // 0x7f060243. Together the seven values fill 0x7f060243 through 0x7f060249 with no gap.
        design_fab_stroke_top_outer_color = 0x7f060249;
        design_fab_stroke_top_inner_color = 0x7f060248;
        design_fab_stroke_end_outer_color = 0x7f060247;
        design_fab_stroke_end_inner_color = 0x7f060246;
        design_fab_shadow_start_color = 0x7f060245;
        design_fab_shadow_mid_color = 0x7f060244;
        design_fab_shadow_end_color = 0x7f060243;
    }

    /**
     * From here the fields are plain constants again, and their values rise with declaration order
     * from 0x7f06023f up to 0x7f06028e.
     */
    public static final int design_bottom_navigation_shadow_color = 0x7f06023f;
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060272;
    public static final int mtrl_bottom_nav_item_tint = 0x7f060273;
    public static final int mtrl_btn_bg_color_disabled = 0x7f060274;
    public static final int mtrl_btn_bg_color_selector = 0x7f060275;
    public static final int mtrl_btn_ripple_color = 0x7f060276;
    public static final int mtrl_btn_stroke_color_selector = 0x7f060277;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f060278;
    public static final int mtrl_btn_text_color_disabled = 0x7f060279;
    public static final int mtrl_btn_text_color_selector = 0x7f06027a;
    public static final int mtrl_btn_transparent_bg_color = 0x7f06027b;
    public static final int mtrl_chip_background_color = 0x7f06027c;
    public static final int mtrl_chip_close_icon_tint = 0x7f06027d;
    public static final int mtrl_chip_ripple_color = 0x7f06027e;
    public static final int mtrl_chip_text_color = 0x7f06027f;
    public static final int mtrl_fab_ripple_color = 0x7f060280;
    public static final int mtrl_scrim_color = 0x7f060281;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060283;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060284;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060285;
    public static final int mtrl_tabs_ripple_color = 0x7f060286;
    public static final int mtrl_text_btn_text_color_selector = 0x7f060287;
    /**
     * 0x7f06028a falls between two mtrl_textinput ids assigned in the first static block,
     * 0x7f060289 and 0x7f06028b.
     */
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06028a;
    /**
     * The notification ids 0x7f06028d and 0x7f06028e close the list; no field here holds
     * 0x7f06028c.
     */
    public static final int notification_action_color_filter = 0x7f06028d;
    public static final int notification_icon_bg_color = 0x7f06028e;

}
