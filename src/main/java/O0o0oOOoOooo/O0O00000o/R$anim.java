/*
 * Holds named integer identifiers for animation and interpolator resources, one public static
 * final int per name, read by other code as R$anim.name. Most values are literals and so are
 * compile-time constants that the Java compiler copies into every class that reads them. The blank
 * finals are filled in by the static block instead, so callers read them from this class at run
 * time, and touching one triggers this class's initialization. The class has no instance state, so
 * its fields are its only use.
 */
package O0o0oOOoOooo.O0O00000o;

/**
 * Declared final with only a private constructor, so it can be neither subclassed nor
 * instantiated. Fields are ordered by name and their values rise in the same order, for example
 * abc_fade_in is 2130771968 and abc_fade_out is 2130771969.
 */
public final class R$anim {
    /**
     * Because this literal is inlined into callers at compile time, changing it here affects only
     * classes recompiled against the new value; a caller built earlier keeps the old number.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Values skip some numbers. After ad_flyin_from_right at 2130771981 the next field, blink,
     * gets 2130771984, so 2130771982 and 2130771983 belong to no field in this class.
     */
    public static final int ad_flyin_from_left = 2130771980;
    public static final int ad_flyin_from_right = 2130771981;
    /**
     * A blank final with no initializer, so Java requires exactly one assignment in the static
     * block below. Because its value is not a constant expression, it cannot be used as a case
     * label in a switch.
     */
    public static final int blink;
    public static final int blink1 = 2130771985;
    public static final int bounce_low = 2130771987;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771988;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771989;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771990;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771991;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771992;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771993;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771994;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771995;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771996;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771997;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771998;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771999;
    public static final int bullet_bottom_dialog_enter = 2130772000;
    public static final int bullet_bottom_dialog_exit = 2130772001;
    public static final int cj_pay_activity_add_in_animation = 2130772002;
    public static final int cj_pay_activity_fade_in_animation = 2130772003;
    public static final int cj_pay_activity_fade_out_animation = 2130772004;
    public static final int cj_pay_activity_remove_out_animation = 2130772005;
    public static final int cj_pay_expo_easeout_interpolator = 2130772006;
    public static final int cj_pay_fragment_down_out_animation = 2130772007;
    public static final int cj_pay_fragment_up_in_animation = 2130772008;
    public static final int cj_pay_quadratic_easein_interpolator = 2130772009;
    public static final int cj_pay_slide_in_from_bottom_with_bezier = 2130772010;
    public static final int cj_pay_slide_out_to_bottom_with_bezier = 2130772011;
    public static final int cj_pay_slide_right_in = 2130772012;
    public static final int design_bottom_sheet_slide_in = 2130772013;
    public static final int design_bottom_sheet_slide_out = 2130772014;
    public static final int design_snackbar_in = 2130772015;
    public static final int design_snackbar_out = 2130772016;
    /**
     * Keeps its place in the ascending order even though its value is set in the static block:
     * 2130772017 falls between design_snackbar_out at 2130772016 and ec_alpha_in at 2130772018.
     */
    public static final int dooropen;
    public static final int ec_alpha_in = 2130772018;
    public static final int ec_alpha_out = 2130772019;
    public static final int ec_base_enter = 2130772020;
    public static final int ec_base_exit = 2130772021;
    public static final int ec_bottom_in = 2130772022;
    public static final int ec_bottom_out = 2130772023;
    public static final int ec_commerce_activity_in = 2130772024;
    public static final int ec_commerce_activity_out = 2130772025;
    public static final int ec_commerce_pre_out = 2130772026;
    public static final int ec_pop_bottom_in = 2130772027;
    public static final int ec_pop_bottom_out = 2130772028;
    public static final int ec_pop_slide_in = 2130772029;
    public static final int ec_pop_slide_out = 2130772030;
    public static final int ec_slide_in = 2130772031;
    public static final int ec_slide_out = 2130772032;
    public static final int ec_zoom_in = 2130772033;
    public static final int ec_zoom_out = 2130772034;
    public static final int fade_out;
    public static final int flip;
    public static final int flyin_from_top_with_overshoot = 2130772041;
    public static final int fragment_fast_out_extra_slow_in = 2130772042;
    public static final int grow_from_center_with_bounce = 2130772043;
    public static final int hiad_anim_fade_in = 2130772045;
    public static final int hiad_anim_fade_out = 2130772046;
    public static final int hiad_close = 2130772047;
    public static final int hiad_open = 2130772048;
    public static final int in_from_left = 2130772051;
    public static final int in_from_right = 2130772052;
    public static final int mbridge_anim_bottom_dialog_in = 2130772053;
    public static final int mbridge_anim_bottom_dialog_out = 2130772054;
    public static final int mbridge_reward_activity_open = 2130772055;
    public static final int mbridge_reward_activity_stay = 2130772056;
    public static final int monetization_ads_internal_bottom_adtune_dialog_animation_in = 2130772057;
    public static final int monetization_ads_internal_bottom_adtune_dialog_animation_out = 2130772058;
    public static final int move_down;
    public static final int out_from_left = 2130772064;
    public static final int out_from_right = 2130772065;
    public static final int pop_in;
    public static final int pop_in_low;
    public static final int pop_out;
    public static final int rullo_hint_anim;
    public static final int scale_down = 2130772073;
    public static final int scale_up;
    public static final int shake;
    public static final int shopping_popup_fade_in = 2130772080;
    public static final int shopping_popup_fade_out = 2130772081;
    public static final int slide_in_left;
    public static final int slide_out_left;
    public static final int slide_right;
    public static final int slide_right_in = 2130772088;
    public static final int slide_up = 2130772089;
    public static final int tt_text_animation_x_in = 2130772091;
    public static final int tt_text_animation_y_in = 2130772092;
    public static final int tt_text_animation_y_out = 2130772093;
    public static final int zoom_in_low;
    public static final int zoom_in_out_new = 2130772101;
    public static final int zoomin_zoomout_coloringbook;
    public static final int zoomin_zoomout_low;

    // Assigned at class initialization so these values are not compile-time constants.
    static {
        // Each value here fits the same ascending order as the literal fields, for example blink
        // takes 2130771984, one below blink1. Moving a field between this block and a literal
        // initializer changes whether callers inline its value or read it at run time.
        blink = 2130771984;
        dooropen = 2130772017;
        fade_out = 2130772036;
        flip = 2130772037;
        move_down = 2130772059;
        pop_in = 2130772067;
        pop_in_low = 2130772068;
        pop_out = 2130772069;
        rullo_hint_anim = 2130772071;
        scale_up = 2130772076;
        shake = 2130772077;
        slide_in_left = 2130772084;
        slide_out_left = 2130772085;
        slide_right = 2130772087;
        zoom_in_low = 2130772098;
        zoomin_zoomout_coloringbook = 2130772102;
        zoomin_zoomout_low = 2130772103;
    }

    /**
     * Private and empty so no instance is ever created; all members are static.
     */
    private R$anim() {
    }
}
