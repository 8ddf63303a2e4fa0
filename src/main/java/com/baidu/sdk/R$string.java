/*
 * Holds integer constants that code in the com.baidu.sdk package can pass to Android resource
 * lookups, such as Context.getString or TextView.setText, to fetch localized strings by identifier
 * rather than by name. Every field is a static final int with a constant value, so the Java
 * compiler copies each value into the code that reads it, and changing a value here has no effect
 * on already compiled callers until they are rebuilt. There is no shared state or call order, only
 * names mapped to fixed numbers.
 */
package com.baidu.sdk;

/**
 * Final with a private constructor, so the class serves only as a namespace for the constants
 * below and can be neither subclassed nor instantiated.
 */
public final class R$string {
    /**
     * Each value must equal the identifier the packaged resource table gives the string of the
     * same name; a mismatch would make a lookup return another string or throw
     * Resources.NotFoundException.
     */
    public static final int bottom_sheet_behavior = 2131886164;
    public static final int character_counter_content_description = 2131886178;
    public static final int character_counter_pattern = 2131886180;
    public static final int fab_transformation_scrim_behavior = 2131886264;
    public static final int fab_transformation_sheet_behavior = 2131886265;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886447;
    public static final int password_toggle_content_description = 2131886666;
    public static final int path_password_eye = 2131886667;
    public static final int path_password_eye_mask_strike_through = 2131886668;
    public static final int path_password_eye_mask_visible = 2131886669;
    public static final int path_password_strike_through = 2131886670;
    public static final int search_menu_title = 2131886716;
    public static final int status_bar_notification_info_overflow = 2131886737;
    /**
     * Declaration order is not numeric order, since these entries hold smaller values than those
     * above, and no code here depends on that order.
     */
    public static final int abc_action_bar_home_description = 2131886084;
    public static final int abc_action_bar_up_description = 2131886085;
    public static final int abc_action_menu_overflow_description = 2131886086;
    public static final int abc_action_mode_done = 2131886087;
    public static final int abc_activity_chooser_view_see_all = 2131886088;
    public static final int abc_activitychooserview_choose_application = 2131886089;
    public static final int abc_capital_off = 2131886090;
    public static final int abc_capital_on = 2131886091;
    public static final int abc_menu_alt_shortcut_label = 2131886092;
    public static final int abc_menu_ctrl_shortcut_label = 2131886093;
    public static final int abc_menu_delete_shortcut_label = 2131886094;
    public static final int abc_menu_enter_shortcut_label = 2131886095;
    public static final int abc_menu_function_shortcut_label = 2131886096;
    public static final int abc_menu_meta_shortcut_label = 2131886097;
    public static final int abc_menu_shift_shortcut_label = 2131886098;
    public static final int abc_menu_space_shortcut_label = 2131886099;
    public static final int abc_menu_sym_shortcut_label = 2131886100;
    public static final int abc_prepend_shortcut_label = 2131886101;
    public static final int abc_search_hint = 2131886102;
    public static final int abc_searchview_description_clear = 2131886103;
    public static final int abc_searchview_description_query = 2131886104;
    public static final int abc_searchview_description_search = 2131886105;
    public static final int abc_searchview_description_submit = 2131886106;
    public static final int abc_searchview_description_voice = 2131886107;
    public static final int abc_shareactionprovider_share_with = 2131886108;
    public static final int abc_shareactionprovider_share_with_application = 2131886109;
    public static final int abc_toolbar_collapse_description = 2131886110;
    public static final int appbar_scrolling_view_behavior = 2131886154;
    public static final int mtrl_chip_close_icon_content_description = 2131886591;

    /**
     * Empty, so creating an instance does nothing useful, and private, so only this class can call
     * it; all members are read statically.
     */
    private R$string() {
    }
}
