/*
 * Holds named integer identifiers for font resources as compile-time constants, which the compiler
 * copies into any class that reads them. The private constructor leaves the class usable only
 * through its static fields.
 */
package O0o0oOOoOooo.O0O00000o;

public final class R$font {
    /**
     * Values rise with the names but skip numbers, for example 2131296256 for arlrdbd, then
     * 2131296259 for din_round_pro_black.
     */
    public static final int arlrdbd = 2131296256;
    public static final int din_round_pro_black = 2131296259;
    public static final int din_round_pro_bold = 2131296260;
    public static final int grilledcheese = 2131296262;
    public static final int monetization_ads_internal_font_bold = 2131296263;
    public static final int monetization_ads_internal_font_light = 2131296264;
    public static final int monetization_ads_internal_font_medium = 2131296265;
    public static final int monetization_ads_internal_font_regular = 2131296266;
    public static final int monetization_ads_internal_font_text_bold = 2131296267;
    public static final int monetization_ads_internal_font_text_light = 2131296268;
    public static final int monetization_ads_internal_font_text_medium = 2131296269;
    public static final int monetization_ads_internal_font_text_regular = 2131296270;
    public static final int monetization_ads_internal_font_text_regular_italic = 2131296271;
    public static final int roboto_medium_numbers = 2131296272;

    private R$font() {
    }
}
