/*
 * Maps each raw resource name to a fixed int identifier, one public static final field per name,
 * so callers can pass these numbers wherever an identifier for a raw resource is expected. The
 * class is never instantiated and has no behaviour, so its whole content is the name-to-number
 * table.
 */
package OoO0O0o0oOO00.O0ooOoooOOO;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so the constants are reached only as static fields such as R$raw.click.
 */
public final class R$raw {
    /**
     * These are compile-time constants, so Java copies the value into each class that reads them;
     * changing a number here takes effect elsewhere only after the code that reads it is
     * recompiled.
     */
    public static final int balloon_pop = 2131820574;
    public static final int beep_03 = 2131820587;
    public static final int beep_04 = 2131820588;
    public static final int bell_01 = 2131820589;
    public static final int button_click_1 = 2131820617;
    public static final int button_click_2 = 2131820618;
    public static final int button_click_3 = 2131820619;
    public static final int button_click_4 = 2131820620;
    public static final int button_click_5 = 2131820621;
    public static final int button_click_6 = 2131820622;
    public static final int camera_click_1 = 2131820631;
    public static final int camera_shutter_take_picture_03 = 2131820632;
    public static final int cartoon_sounds_bong_spring_01 = 2131820644;
    public static final int chpok = 2131820658;
    public static final int clap = 2131820660;
    public static final int click = 2131820661;
    /**
     * Values rise in the same order as the names sort as text, which is why colortouch10
     * (2131820679) directly follows colortouch1 (2131820678) instead of colortouch2.
     */
    public static final int colortouch1 = 2131820678;
    public static final int colortouch10 = 2131820679;
    public static final int colortouch11 = 2131820680;
    public static final int colortouch12 = 2131820681;
    public static final int colortouch13 = 2131820682;
    public static final int colortouch14 = 2131820683;
    public static final int colortouch15 = 2131820684;
    /**
     * After colortouch15 at 2131820684 the numbering resumes with colortouch2 at 2131820685,
     * continuing the text order of the names.
     */
    public static final int colortouch2 = 2131820685;
    public static final int colortouch3 = 2131820686;
    public static final int colortouch4 = 2131820687;
    public static final int colortouch5 = 2131820688;
    public static final int colortouch6 = 2131820689;
    public static final int colortouch7 = 2131820690;
    public static final int colortouch8 = 2131820691;
    public static final int colortouch9 = 2131820692;
    public static final int colorwin = 2131820693;
    public static final int correct = 2131820698;
    public static final int correct_drop = 2131820699;
    public static final int correct_effect = 2131820700;
    public static final int drag = 2131820723;
    public static final int drawer = 2131820726;
    public static final int drawer_close = 2131820727;
    public static final int eraser = 2131820746;
    /**
     * This name and the monetization and zeus entries below sit in the same sequence as the
     * sound-like names, so nothing in the value sets them apart.
     */
    public static final int firebase_common_keep = 2131820770;
    public static final int game_end = 2131820795;
    public static final int hint = 2131820819;
    public static final int light_switch_04 = 2131820863;
    public static final int memory_correct = 2131820893;
    public static final int monetization_ads_bundled_cert = 2131820897;
    public static final int monetization_ads_keep = 2131820898;
    public static final int monetization_ads_sdkinternalca = 2131820899;
    public static final int page_flip_05 = 2131820949;
    public static final int pop = 2131820974;
    public static final int progress_complete = 2131820978;
    public static final int select = 2131821018;
    public static final int success_playful_13 = 2131821060;
    public static final int time_out_alarm = 2131821075;
    public static final int tweet = 2131821089;
    public static final int velcro_strap_02 = 2131821097;
    public static final int whiparound = 2131821104;
    public static final int win = 2131821107;
    public static final int wordpop = 2131821110;
    public static final int wow_story_time = 2131821113;
    public static final int wrong = 2131821114;
    public static final int wrong_effect = 2131821115;
    public static final int zeus_keep_res_live = 2131821128;

    /**
     * Private so no instance can be created; every member is static.
     */
    private R$raw() {
    }
}
