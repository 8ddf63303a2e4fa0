/*
 * Holds named integer identifiers for raw resources such as sounds, one static final int per name.
 * Most are literal compile-time constants inlined into callers. The fields left without an
 * initializer are assigned in the static block, so callers read them from this class at run time
 * and cannot use them as switch case labels. Every field shared with library.resources.R$raw
 * carries the same number in both classes, so a name gives the same identifier whichever class
 * code refers to.
 */
package O0o0oOOoOooo.O0O00000o;

/**
 * Fields are sorted by name as strings. So colortouch1 at 2131820678 is followed by colortouch10
 * at 2131820679 rather than by colortouch2, which comes after colortouch15 at 2131820685.
 */
public final class R$raw {
    public static final int art1 = 2131820558;
    public static final int art2 = 2131820559;
    public static final int art3 = 2131820560;
    public static final int art4 = 2131820561;
    public static final int art5 = 2131820562;
    public static final int art6 = 2131820563;
    public static final int art7 = 2131820564;
    public static final int art8 = 2131820565;
    public static final int balloon_pop = 2131820574;
    public static final int beep_03 = 2131820587;
    public static final int beep_04 = 2131820588;
    public static final int bell_01 = 2131820589;
    /**
     * Assigned 2131820616 in the static block, one below button_click_1, so it stays in the
     * ascending sequence between its literal neighbours.
     */
    public static final int button_click;
    public static final int button_click_1 = 2131820617;
    public static final int button_click_2 = 2131820618;
    public static final int button_click_3 = 2131820619;
    public static final int button_click_4 = 2131820620;
    public static final int button_click_5 = 2131820621;
    public static final int button_click_6 = 2131820622;
    public static final int button_pressed;
    public static final int camera_click = 2131820630;
    public static final int camera_click_1 = 2131820631;
    public static final int camera_shutter_take_picture_03 = 2131820632;
    public static final int cartoon_sounds_bong_spring_01 = 2131820644;
    public static final int chpok = 2131820658;
    public static final int clap = 2131820660;
    public static final int click;
    public static final int colortouch1 = 2131820678;
    public static final int colortouch10 = 2131820679;
    public static final int colortouch11 = 2131820680;
    public static final int colortouch12 = 2131820681;
    /**
     * The only colortouch entry set in the static block. Its value 2131820682 still sits between
     * colortouch12 and colortouch14, so the numbering runs unbroken across both initialization
     * styles.
     */
    public static final int colortouch13;
    public static final int colortouch14 = 2131820683;
    public static final int colortouch15 = 2131820684;
    public static final int colortouch2 = 2131820685;
    public static final int colortouch3 = 2131820686;
    public static final int colortouch4 = 2131820687;
    public static final int colortouch5 = 2131820688;
    public static final int colortouch6 = 2131820689;
    public static final int colortouch7 = 2131820690;
    public static final int colortouch8 = 2131820691;
    public static final int colortouch9 = 2131820692;
    public static final int colorwin = 2131820693;
    public static final int correct;
    public static final int correct_drop = 2131820699;
    public static final int correct_effect = 2131820700;
    public static final int drag = 2131820723;
    public static final int draw_bg;
    public static final int drawer;
    public static final int drawer_close;
    public static final int eraser;
    public static final int error;
    /**
     * This value matches the field of the same name in library.resources.R$raw; changing one
     * without the other would make the two classes give different numbers for the same name.
     */
    public static final int firebase_common_keep = 2131820770;
    public static final int game_end = 2131820795;
    public static final int gobaby;
    public static final int hint = 2131820819;
    public static final int incorrect;
    public static final int light_switch_04 = 2131820863;
    public static final int memory_correct = 2131820893;
    public static final int menu_click;
    public static final int monetization_ads_bundled_cert = 2131820897;
    public static final int monetization_ads_keep = 2131820898;
    public static final int monetization_ads_sdkinternalca = 2131820899;
    public static final int music;
    public static final int no = 2131820933;
    public static final int page_flip_05 = 2131820949;
    public static final int please;
    public static final int pop = 2131820974;
    public static final int pop2;
    public static final int progress_complete = 2131820978;
    public static final int random_effect_sparkle = 2131820988;
    public static final int reward;
    public static final int select;
    public static final int submenu;
    public static final int success_playful_13 = 2131821060;
    public static final int time_out_alarm = 2131821075;
    public static final int tweet = 2131821089;
    public static final int velcro_strap_02 = 2131821097;
    public static final int whiparound = 2131821104;
    public static final int win = 2131821107;
    public static final int wordpop = 2131821110;
    public static final int wrong = 2131821114;
    public static final int wrong_effect = 2131821115;
    public static final int zeus_keep_res_live = 2131821128;

    // Assigned at class initialization so these values are not compile-time constants.
    static {
        // Every blank final above is assigned exactly once here, as Java requires for a static
        // final without an initializer; a missing or doubled assignment fails compilation.
        button_click = 2131820616;
        button_pressed = 2131820623;
        click = 2131820661;
        colortouch13 = 2131820682;
        correct = 2131820698;
        draw_bg = 2131820725;
        drawer = 2131820726;
        drawer_close = 2131820727;
        eraser = 2131820746;
        error = 2131820747;
        gobaby = 2131820804;
        incorrect = 2131820830;
        menu_click = 2131820894;
        music = 2131820907;
        please = 2131820969;
        pop2 = 2131820975;
        reward = 2131820997;
        select = 2131821018;
        submenu = 2131821058;
    }

    /**
     * Private constructor with no body, so the class is never instantiated.
     */
    private R$raw() {
    }
}
