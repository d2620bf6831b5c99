/*
 * Holds a fixed table of named int constants and nothing else: no methods, no instance state and
 * no behaviour. The values form one gapless run that starts at 2131361792 and rises by exactly one
 * per declaration, ending at 2131362623, so the 832 names map to 832 distinct integers. Names are
 * laid out in ascending character-code order. That order puts every name with a capital first
 * letter before the lowercase ones, and it orders digits and underscores by their codes rather
 * than by numeric or word sense. Because each field is a constant expression, other classes can
 * use these names as switch labels, and the literal values are compiled into those classes.
 */
package unnamed;

/**
 * The class is final and declares no constructor, so the language supplies a public no-argument
 * constructor; an instance would carry nothing, since every member is static and read through the
 * class name. Each field is final and set from a literal, so every thread always reads the same
 * value without any synchronisation.
 */
public final class ViewIds {
  /**
   * Base of the run: position 0 holds 2131361792, and every later constant equals this base plus
   * its zero-based position in declaration order. Example: Ad_header is position 1, so 2131361792
   * + 1 = 2131361793. Because the field is a compile-time constant, classes that read it embed the
   * number itself, so a changed value reaches them only once they are recompiled as well.
   */
  public static final int ALT = 2131361792;

  /**
   * Sits between ALT and BOTTOM_END because names compare by character code: after the shared 'A',
   * 'L' (76) is below 'd' (100), and both names start with 'A' (65), which is below 'B' (66).
   */
  public static final int Ad_header = 2131361793;

  public static final int BOTTOM_END = 2131361794;

  public static final int BOTTOM_START = 2131361795;

  public static final int CTRL = 2131361796;

  public static final int FUNCTION = 2131361797;

  /**
   * Placed by its first letter alone: 'J' (74) already puts it after FUNCTION and before META, so
   * the lowercase letters that follow play no part in its position.
   */
  public static final int Juz = 2131361798;

  public static final int META = 2131361799;

  /**
   * Follows META rather than preceding it: after the shared 'M', the capital 'E' (69) is below the
   * lowercase 'a' (97). Its value 2131361800 is the base plus position 8.
   */
  public static final int MainLayout = 2131361800;

  public static final int NO_DEBUG = 2131361801;

  public static final int SHIFT = 2131361802;

  /**
   * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS take the adjacent values 2131361803 to 2131361805; PATH
   * precedes PROGRESS because at the first differing character 'A' (65) is below 'R' (82).
   */
  public static final int SHOW_ALL = 2131361803;

  public static final int SHOW_PATH = 2131361804;

  public static final int SHOW_PROGRESS = 2131361805;

  public static final int SYM = 2131361806;

  public static final int TOP_END = 2131361807;

  /**
   * Last of the 17 names that start with a capital, at position 16 and value 2131361808. All of
   * them precede every lowercase name because capitals occupy codes 65 to 90 and lowercase letters
   * start at 97.
   */
  public static final int TOP_START = 2131361808;

  /**
   * First lowercase name, at position 17 with value 2131361809. The underscore (95) sorts after
   * every digit and capital and before every lowercase letter, and that single fact decides many
   * of the placements below.
   */
  public static final int accelerate = 2131361809;

  public static final int accessibility_action_clickable_span = 2131361810;

  /**
   * The 32 numbered names from _0 to _31 span 2131361811 through 2131361842 in string order, not
   * numeric order, so the suffix is not an offset: _0 is 2131361811 and _1 is 2131361812, but _2
   * is 2131361823.
   */
  public static final int accessibility_custom_action_0 = 2131361811;

  public static final int accessibility_custom_action_1 = 2131361812;

  /**
   * Comes straight after _1 because a string that is a prefix of a longer one sorts first. The ten
   * suffixes _10 to _19 then fill 2131361813 to 2131361822 before _2 appears.
   */
  public static final int accessibility_custom_action_10 = 2131361813;

  public static final int accessibility_custom_action_11 = 2131361814;

  public static final int accessibility_custom_action_12 = 2131361815;

  public static final int accessibility_custom_action_13 = 2131361816;

  public static final int accessibility_custom_action_14 = 2131361817;

  public static final int accessibility_custom_action_15 = 2131361818;

  public static final int accessibility_custom_action_16 = 2131361819;

  public static final int accessibility_custom_action_17 = 2131361820;

  public static final int accessibility_custom_action_18 = 2131361821;

  public static final int accessibility_custom_action_19 = 2131361822;

  /**
   * Lands at position 31, value 2131361823, eleven places after _1. A caller that needs the value
   * for suffix n cannot compute it as _0 plus n and has to name the field directly.
   */
  public static final int accessibility_custom_action_2 = 2131361823;

  public static final int accessibility_custom_action_20 = 2131361824;

  public static final int accessibility_custom_action_21 = 2131361825;

  public static final int accessibility_custom_action_22 = 2131361826;

  public static final int accessibility_custom_action_23 = 2131361827;

  public static final int accessibility_custom_action_24 = 2131361828;

  public static final int accessibility_custom_action_25 = 2131361829;

  public static final int accessibility_custom_action_26 = 2131361830;

  public static final int accessibility_custom_action_27 = 2131361831;

  public static final int accessibility_custom_action_28 = 2131361832;

  public static final int accessibility_custom_action_29 = 2131361833;

  public static final int accessibility_custom_action_3 = 2131361834;

  /**
   * _30 and _31 are the only suffixes in the thirties, so _3 at 2131361834 is followed directly by
   * them, and _4 comes next at 2131361837.
   */
  public static final int accessibility_custom_action_30 = 2131361835;

  public static final int accessibility_custom_action_31 = 2131361836;

  public static final int accessibility_custom_action_4 = 2131361837;

  public static final int accessibility_custom_action_5 = 2131361838;

  public static final int accessibility_custom_action_6 = 2131361839;

  public static final int accessibility_custom_action_7 = 2131361840;

  public static final int accessibility_custom_action_8 = 2131361841;

  /**
   * Closes the numbered run at 2131361842. The names that follow start with 'act' instead of 'acc'
   * because at the third character 'c' (99) is below 't' (116).
   */
  public static final int accessibility_custom_action_9 = 2131361842;

  /**
   * Precedes action_bar because the digit '0' (48) is below the underscore (95); it takes
   * 2131361843.
   */
  public static final int action0 = 2131361843;

  public static final int action_bar = 2131361844;

  public static final int action_bar_activity_content = 2131361845;

  public static final int action_bar_container = 2131361846;

  public static final int action_bar_root = 2131361847;

  public static final int action_bar_spinner = 2131361848;

  public static final int action_bar_subtitle = 2131361849;

  public static final int action_bar_title = 2131361850;

  public static final int action_contact = 2131361851;

  public static final int action_container = 2131361852;

  public static final int action_context_bar = 2131361853;

  public static final int action_create_alert = 2131361854;

  public static final int action_create_note = 2131361855;

  public static final int action_del_alert = 2131361856;

  public static final int action_del_item = 2131361857;

  public static final int action_del_note = 2131361858;

  public static final int action_divider = 2131361859;

  public static final int action_exit = 2131361860;

  public static final int action_hadith_today = 2131361861;

  public static final int action_help = 2131361862;

  public static final int action_image = 2131361863;

  public static final int action_menu_divider = 2131361864;

  public static final int action_menu_presenter = 2131361865;

  public static final int action_mode_bar = 2131361866;

  public static final int action_mode_bar_stub = 2131361867;

  public static final int action_mode_close_button = 2131361868;

  public static final int action_more_apps = 2131361869;

  public static final int action_rate = 2131361870;

  public static final int action_remove_ads = 2131361871;

  public static final int action_settings = 2131361872;

  public static final int action_share = 2131361873;

  public static final int action_text = 2131361874;

  /**
   * Sorts after every name that begins with action_ and before actions, because the underscore
   * (95) is below 'b' (98) and 'b' is below 's' (115).
   */
  public static final int actionbar_title = 2131361875;

  public static final int actions = 2131361876;

  public static final int activity_chooser_view_content = 2131361877;

  /**
   * The ad_ names fill 2131361878 to 2131361887 and come before add at 2131361888, because at the
   * third character the underscore (95) is below 'd' (100).
   */
  public static final int ad_advertiser = 2131361878;

  public static final int ad_app_icon = 2131361879;

  public static final int ad_body = 2131361880;

  public static final int ad_call_to_action = 2131361881;

  public static final int ad_headline = 2131361882;

  public static final int ad_media = 2131361883;

  public static final int ad_notification_view = 2131361884;

  public static final int ad_price = 2131361885;

  public static final int ad_stars = 2131361886;

  public static final int ad_store = 2131361887;

  public static final int add = 2131361888;

  public static final int add_alert = 2131361889;

  public static final int add_note = 2131361890;

  public static final int adjust_height = 2131361891;

  public static final int adjust_width = 2131361892;

  public static final int ads_txt_separator = 2131361893;

  /**
   * Precedes alert_content even though the underscore form looks like the shorter stem: the
   * capital 'T' (84) is below the underscore (95).
   */
  public static final int alertTitle = 2131361894;

  public static final int alert_content = 2131361895;

  public static final int alert_settings = 2131361896;

  public static final int alert_title = 2131361897;

  public static final int aligned = 2131361898;

  public static final int all = 2131361899;

  public static final int always = 2131361900;

  public static final int animateToEnd = 2131361901;

  public static final int animateToStart = 2131361902;

  public static final int appbar = 2131361903;

  public static final int apply_to_all = 2131361904;

  public static final int apply_to_all_holder = 2131361905;

  public static final int arabic = 2131361906;

  public static final int arabic_mode = 2131361907;

  public static final int arabic_mode_layout = 2131361908;

  public static final int asConfigured = 2131361909;

  public static final int async = 2131361910;

  public static final int attendee_circular_background = 2131361911;

  public static final int auto = 2131361912;

  /**
   * The bare name and its four longer forms fill 2131361913 to 2131361917. The bare name comes
   * first as the prefix of the rest, and the others follow as EndAyah, StartAyah, ToEnd, ToStart
   * because 'E' (69) < 'S' (83) < 'T' (84).
   */
  public static final int autoComplete = 2131361913;

  public static final int autoCompleteEndAyah = 2131361914;

  public static final int autoCompleteStartAyah = 2131361915;

  public static final int autoCompleteToEnd = 2131361916;

  public static final int autoCompleteToStart = 2131361917;

  /**
   * Follows the whole autoComplete group because at the fifth character the capital 'C' (67) is
   * below 'm' (109).
   */
  public static final int automatic = 2131361918;

  public static final int autostart = 2131361919;

  public static final int aya_txt = 2131361920;

  public static final int background = 2131361921;

  public static final int barrier = 2131361922;

  public static final int baseline = 2131361923;

  public static final int beginOnFirstDraw = 2131361924;

  public static final int beginning = 2131361925;

  public static final int blocking = 2131361926;

  public static final int body = 2131361927;

  public static final int bottom = 2131361928;

  public static final int bounce = 2131361929;

  public static final int breadcrumb_text = 2131361930;

  public static final int browser_actions_header_text = 2131361931;

  public static final int browser_actions_menu_item_icon = 2131361932;

  public static final int browser_actions_menu_item_text = 2131361933;

  public static final int browser_actions_menu_items = 2131361934;

  public static final int browser_actions_menu_view = 2131361935;

  /**
   * Starts the bt group at 2131361936. Every bt_ name precedes the btn names because the
   * underscore (95) is below 'n' (110), and btn_next precedes btnhome for the same reason one
   * character later.
   */
  public static final int bt_action_month = 2131361936;

  public static final int bt_action_year = 2131361937;

  public static final int bt_exit = 2131361938;

  public static final int bt_install = 2131361939;

  public static final int bt_subscribe = 2131361940;

  public static final int btn_next = 2131361941;

  public static final int btn_skip = 2131361942;

  public static final int btnhome = 2131361943;

  public static final int btnnext = 2131361944;

  public static final int btnplay = 2131361945;

  public static final int btnprev = 2131361946;

  public static final int btnrecord = 2131361947;

  public static final int btnrpeat = 2131361948;

  public static final int btnstop = 2131361949;

  /**
   * Follows btnstop because at the third character 'n' (110) is below 's' (115).
   */
  public static final int btspeaker = 2131361950;

  public static final int button = 2131361951;

  public static final int buttonPanel = 2131361952;

  /**
   * Comes after buttonPanel because 'P' (80) is below the underscore (95). The bare button, a
   * prefix of both, takes the first of the three values, 2131361951.
   */
  public static final int button_t = 2131361953;

  public static final int cab_delete = 2131361954;

  public static final int cab_open_with = 2131361955;

  public static final int cab_rename = 2131361956;

  public static final int cab_share = 2131361957;

  public static final int cache_measures = 2131361958;

  public static final int cancel = 2131361959;

  public static final int cancel_action = 2131361960;

  public static final int cancel_button = 2131361961;

  public static final int card_view = 2131361962;

  public static final int center = 2131361963;

  public static final int center_horizontal = 2131361964;

  public static final int center_vertical = 2131361965;

  public static final int chain = 2131361966;

  public static final int chains = 2131361967;

  public static final int change_date_time_dialog_24_hour = 2131361968;

  public static final int change_date_time_dialog_holder = 2131361969;

  /**
   * The spelled-out suffixes sort alphabetically as eight, five, four, group, one, seven, six,
   * three, two across 2131361970 to 2131361978, so radio_one is 2131361974 and radio_two is
   * 2131361978.
   */
  public static final int change_date_time_dialog_radio_eight = 2131361970;

  public static final int change_date_time_dialog_radio_five = 2131361971;

  public static final int change_date_time_dialog_radio_four = 2131361972;

  public static final int change_date_time_dialog_radio_group = 2131361973;

  public static final int change_date_time_dialog_radio_one = 2131361974;

  public static final int change_date_time_dialog_radio_seven = 2131361975;

  public static final int change_date_time_dialog_radio_six = 2131361976;

  public static final int change_date_time_dialog_radio_three = 2131361977;

  public static final int change_date_time_dialog_radio_two = 2131361978;

  public static final int checkbox = 2131361979;

  public static final int checked = 2131361980;

  public static final int chip = 2131361981;

  public static final int chip_group = 2131361982;

  public static final int chronometer = 2131361983;

  public static final int clear_text = 2131361984;

  public static final int clip_horizontal = 2131361985;

  public static final int clip_vertical = 2131361986;

  /**
   * Precedes the color_picker names because at the fourth character 'l' (108) is below 'o' (111).
   */
  public static final int collapseActionView = 2131361987;

  public static final int color_picker_arrow = 2131361988;

  public static final int color_picker_bottom_holder = 2131361989;

  public static final int color_picker_cursor = 2131361990;

  public static final int color_picker_hex_arrow = 2131361991;

  public static final int color_picker_hex_codes_holder = 2131361992;

  public static final int color_picker_holder = 2131361993;

  public static final int color_picker_hue = 2131361994;

  public static final int color_picker_hue_cursor = 2131361995;

  public static final int color_picker_new_color = 2131361996;

  public static final int color_picker_new_hex = 2131361997;

  public static final int color_picker_new_hex_label = 2131361998;

  public static final int color_picker_old_color = 2131361999;

  /**
   * Sits at position 208, so its value is 2131361792 + 208 = 2131362000. Base plus position
   * reproduces every value in this table the same way.
   */
  public static final int color_picker_old_hex = 2131362000;

  public static final int color_picker_scrollview = 2131362001;

  public static final int color_picker_square = 2131362002;

  public static final int color_picker_top_holder = 2131362003;

  public static final int column = 2131362004;

  public static final int column_reverse = 2131362005;

  public static final int confirm = 2131362006;

  public static final int confirm_button = 2131362007;

  public static final int conflict_dialog_apply_to_all = 2131362008;

  public static final int conflict_dialog_holder = 2131362009;

  public static final int conflict_dialog_radio_group = 2131362010;

  public static final int conflict_dialog_radio_keep_both = 2131362011;

  public static final int conflict_dialog_radio_merge = 2131362012;

  public static final int conflict_dialog_radio_overwrite = 2131362013;

  public static final int conflict_dialog_radio_skip = 2131362014;

  public static final int conflict_dialog_title = 2131362015;

  public static final int container = 2131362016;

  public static final int content = 2131362017;

  public static final int contentPanel = 2131362018;

  public static final int content_frame = 2131362019;

  public static final int control = 2131362020;

  public static final int coordinator = 2131362021;

  public static final int coordinatorLayout = 2131362022;

  public static final int cos = 2131362023;

  public static final int cta = 2131362024;

  public static final int currentTime = 2131362025;

  public static final int current_plan = 2131362026;

  public static final int custom = 2131362027;

  public static final int customPanel = 2131362028;

  /**
   * Each customization entry comes as a triple: the bare name, then _holder, then _label. The bare
   * name is a prefix of both, and 'h' (104) is below 'l' (108). customization_holder itself falls
   * between the background and navigation triples by the letter after its underscore.
   */
  public static final int customization_accent_color = 2131362029;

  public static final int customization_accent_color_holder = 2131362030;

  public static final int customization_accent_color_label = 2131362031;

  public static final int customization_app_icon_color = 2131362032;

  public static final int customization_app_icon_color_holder = 2131362033;

  public static final int customization_app_icon_color_label = 2131362034;

  public static final int customization_background_color = 2131362035;

  public static final int customization_background_color_holder = 2131362036;

  public static final int customization_background_color_label = 2131362037;

  public static final int customization_holder = 2131362038;

  public static final int customization_navigation_bar_color = 2131362039;

  public static final int customization_navigation_bar_color_holder = 2131362040;

  public static final int customization_navigation_bar_color_label = 2131362041;

  public static final int customization_primary_color = 2131362042;

  public static final int customization_primary_color_holder = 2131362043;

  public static final int customization_primary_color_label = 2131362044;

  public static final int customization_scrollview = 2131362045;

  public static final int customization_text_color = 2131362046;

  public static final int customization_text_color_holder = 2131362047;

  /**
   * Sits at position 256 with value 2131362048, so exactly 256 constants precede it in the run.
   */
  public static final int customization_text_color_label = 2131362048;

  public static final int customization_theme = 2131362049;

  public static final int customization_theme_holder = 2131362050;

  public static final int customization_theme_label = 2131362051;

  public static final int cut = 2131362052;

  public static final int dark = 2131362053;

  public static final int date_picker_actions = 2131362054;

  public static final int decelerate = 2131362055;

  public static final int decelerateAndComplete = 2131362056;

  public static final int decor_content_parent = 2131362057;

  public static final int default_activity_button = 2131362058;

  public static final int deltaRelative = 2131362059;

  public static final int dependency_ordering = 2131362060;

  public static final int design_bottom_sheet = 2131362061;

  public static final int design_menu_item_action_area = 2131362062;

  public static final int design_menu_item_action_area_stub = 2131362063;

  public static final int design_menu_item_text = 2131362064;

  public static final int design_navigation_view = 2131362065;

  public static final int dialog_button = 2131362066;

  public static final int dialog_custom_interval_holder = 2131362067;

  public static final int dialog_custom_interval_scrollview = 2131362068;

  public static final int dialog_custom_interval_value = 2131362069;

  public static final int dialog_holder = 2131362070;

  public static final int dialog_radio_button = 2131362071;

  public static final int dialog_radio_days = 2131362072;

  public static final int dialog_radio_group = 2131362073;

  public static final int dialog_radio_holder = 2131362074;

  public static final int dialog_radio_hours = 2131362075;

  public static final int dialog_radio_minutes = 2131362076;

  public static final int dialog_radio_seconds = 2131362077;

  public static final int dialog_radio_view = 2131362078;

  public static final int dialog_scrollview = 2131362079;

  public static final int dialog_select_alarm_holder = 2131362080;

  public static final int dialog_select_alarm_scrollview = 2131362081;

  public static final int dialog_select_alarm_system_label = 2131362082;

  public static final int dialog_select_alarm_system_radio = 2131362083;

  public static final int dialog_select_alarm_your_label = 2131362084;

  public static final int dialog_select_alarm_your_radio = 2131362085;

  public static final int dialog_tab_fingerprint = 2131362086;

  public static final int dialog_tab_layout = 2131362087;

  public static final int dialog_tab_pattern = 2131362088;

  public static final int dialog_tab_pin = 2131362089;

  public static final int dialog_tab_simple = 2131362090;

  public static final int dialog_tab_view_pager = 2131362091;

  public static final int dialog_title_textview = 2131362092;

  public static final int dimensions = 2131362093;

  public static final int direct = 2131362094;

  public static final int disableHome = 2131362095;

  public static final int disablePostScroll = 2131362096;

  /**
   * disableHome, disablePostScroll and disableScroll take 2131362095 to 2131362097 in
   * capital-letter order 'H' (72) < 'P' (80) < 'S' (83).
   */
  public static final int disableScroll = 2131362097;

  public static final int down = 2131362098;

  public static final int dragDown = 2131362099;

  public static final int dragEnd = 2131362100;

  public static final int dragLeft = 2131362101;

  public static final int dragRight = 2131362102;

  public static final int dragStart = 2131362103;

  public static final int dragUp = 2131362104;

  public static final int drawer_layout = 2131362105;

  public static final int dropdown_menu = 2131362106;

  public static final int duration = 2131362107;

  public static final int easeIn = 2131362108;

  public static final int easeInOut = 2131362109;

  public static final int easeOut = 2131362110;

  /**
   * Takes 2131362111, one below edit_query, because the capital 'T' (84) sorts before the
   * underscore (95) at the fifth character.
   */
  public static final int editText3 = 2131362111;

  public static final int edit_query = 2131362112;

  public static final int empty = 2131362113;

  public static final int empty_image_view = 2131362114;

  public static final int end = 2131362115;

  public static final int end_padder = 2131362116;

  public static final int end_sura_spinner = 2131362117;

  public static final int english = 2131362118;

  public static final int enterAlways = 2131362119;

  public static final int enterAlwaysCollapsed = 2131362120;

  public static final int exitUntilCollapsed = 2131362121;

  public static final int exit_dialogMessage = 2131362122;

  public static final int exit_dialogTitle = 2131362123;

  public static final int expand_activities_button = 2131362124;

  public static final int expanded_menu = 2131362125;

  public static final int export_settings_filename = 2131362126;

  public static final int export_settings_hint = 2131362127;

  public static final int export_settings_holder = 2131362128;

  public static final int export_settings_path = 2131362129;

  public static final int export_settings_path_label = 2131362130;

  public static final int export_settings_wrapper = 2131362131;

  public static final int fab_label = 2131362132;

  public static final int fade = 2131362133;

  public static final int fastscroller_bubble = 2131362134;

  public static final int fastscroller_handle = 2131362135;

  public static final int filepicker_breadcrumbs = 2131362136;

  public static final int filepicker_coordinator = 2131362137;

  public static final int filepicker_fab = 2131362138;

  /**
   * The filepicker_fab names are ordered as the bare name, then its two _show_ extensions, then
   * filepicker_fabs_holder: a prefix sorts first, and the underscore (95) is below 's' (115).
   */
  public static final int filepicker_fab_show_favorites = 2131362139;

  public static final int filepicker_fab_show_hidden = 2131362140;

  public static final int filepicker_fabs_holder = 2131362141;

  public static final int filepicker_fastscroller = 2131362142;

  public static final int filepicker_favorite_label = 2131362143;

  public static final int filepicker_favorites_holder = 2131362144;

  public static final int filepicker_favorites_label = 2131362145;

  public static final int filepicker_favorites_list = 2131362146;

  public static final int filepicker_files_holder = 2131362147;

  public static final int filepicker_holder = 2131362148;

  public static final int filepicker_list = 2131362149;

  public static final int fill = 2131362150;

  public static final int fill_horizontal = 2131362151;

  public static final int fill_vertical = 2131362152;

  public static final int filled = 2131362153;

  public static final int filter_chip = 2131362154;

  public static final int fingerprint_image = 2131362155;

  public static final int fingerprint_label = 2131362156;

  public static final int fingerprint_lock_holder = 2131362157;

  public static final int fingerprint_lock_title = 2131362158;

  public static final int fingerprint_settings = 2131362159;

  public static final int fitToContents = 2131362160;

  public static final int fixed = 2131362161;

  /**
   * The three fl_adplaceholder names and the three fl_banner names fill 2131362162 to 2131362167,
   * each trio in digit order. All six precede flex_end because the underscore (95) is below 'e'
   * (101).
   */
  public static final int fl_adplaceholder1 = 2131362162;

  public static final int fl_adplaceholder2 = 2131362163;

  public static final int fl_adplaceholder3 = 2131362164;

  public static final int fl_banner1 = 2131362165;

  public static final int fl_banner2 = 2131362166;

  public static final int fl_banner3 = 2131362167;

  public static final int flex_end = 2131362168;

  public static final int flex_start = 2131362169;

  public static final int flip = 2131362170;

  public static final int floating_menu = 2131362171;

  public static final int folder_name = 2131362172;

  public static final int folder_path = 2131362173;

  public static final int forever = 2131362174;

  public static final int fragment_container_view_tag = 2131362175;

  public static final int ghost_view = 2131362176;

  public static final int ghost_view_holder = 2131362177;

  public static final int give_us_a_review_landmine_button = 2131362178;

  public static final int give_us_a_review_landmine_main_layout = 2131362179;

  public static final int give_us_a_review_landmine_text_1 = 2131362180;

  public static final int give_us_a_review_landmine_text_2 = 2131362181;

  public static final int glide_custom_view_target_tag = 2131362182;

  public static final int gone = 2131362183;

  public static final int graph = 2131362184;

  public static final int graph_wrap = 2131362185;

  public static final int group_divider = 2131362186;

  public static final int grouping = 2131362187;

  public static final int groups = 2131362188;

  public static final int hadith_back = 2131362189;

  public static final int hadith_googl_translate = 2131362190;

  public static final int hadith_image = 2131362191;

  public static final int hadith_message = 2131362192;

  public static final int hadith_share = 2131362193;

  public static final int hadith_title = 2131362194;

  /**
   * The six hadith_translate_ names take 2131362195 to 2131362200 in suffix order.
   * hadith_translated_message follows at 2131362201 because the underscore (95) is below 'd'
   * (100).
   */
  public static final int hadith_translate_en = 2131362195;

  public static final int hadith_translate_es = 2131362196;

  public static final int hadith_translate_fr = 2131362197;

  public static final int hadith_translate_ind = 2131362198;

  public static final int hadith_translate_ru = 2131362199;

  public static final int hadith_translate_ur = 2131362200;

  public static final int hadith_translated_message = 2131362201;

  public static final int hardware = 2131362202;

  public static final int header_layout = 2131362203;

  public static final int headline = 2131362204;

  public static final int height_bias = 2131362205;

  public static final int help_title = 2131362206;

  public static final int help_version_title = 2131362207;

  public static final int hex_code = 2131362208;

  public static final int hideable = 2131362209;

  public static final int home = 2131362210;

  public static final int homeAsUp = 2131362211;

  public static final int honorRequest = 2131362212;

  public static final int icon = 2131362213;

  public static final int icon_group = 2131362214;

  public static final int icon_only = 2131362215;

  public static final int ifRoom = 2131362216;

  public static final int ignore = 2131362217;

  public static final int ignoreRequest = 2131362218;

  public static final int image = 2131362219;

  public static final int img_songs = 2131362220;

  public static final int img_timer = 2131362221;

  public static final int info = 2131362222;

  public static final int invisible = 2131362223;

  public static final int italic = 2131362224;

  /**
   * item1 to item4 take 2131362225 to 2131362228, so itemN equals 2131362224 + N for N from 1 to
   * 4. item_select_alarm_sound follows because the digits (49 to 52) are below the underscore.
   */
  public static final int item1 = 2131362225;

  public static final int item2 = 2131362226;

  public static final int item3 = 2131362227;

  public static final int item4 = 2131362228;

  public static final int item_select_alarm_sound = 2131362229;

  public static final int item_touch_helper_previous_elevation = 2131362230;

  public static final int jumpToEnd = 2131362231;

  public static final int jumpToStart = 2131362232;

  public static final int labeled = 2131362233;

  public static final int largeLabel = 2131362234;

  public static final int lay_songs_seek = 2131362235;

  public static final int layout = 2131362236;

  public static final int layoutDots = 2131362237;

  public static final int layout_ads = 2131362238;

  public static final int layout_timer = 2131362239;

  public static final int ld = 2131362240;

  public static final int left = 2131362241;

  public static final int light = 2131362242;

  public static final int line1 = 2131362243;

  public static final int line3 = 2131362244;

  public static final int line_color_picker_holder = 2131362245;

  public static final int line_color_picker_icon = 2131362246;

  public static final int linear = 2131362247;

  public static final int linearLayout_t = 2131362248;

  public static final int listMode = 2131362249;

  public static final int list_item = 2131362250;

  public static final int list_item_details = 2131362251;

  public static final int list_item_holder = 2131362252;

  public static final int list_item_icon = 2131362253;

  public static final int list_item_name = 2131362254;

  public static final int list_item_text_holder = 2131362255;

  public static final int loop = 2131362256;

  public static final int lottieAds = 2131362257;

  public static final int lottie_layer_name = 2131362258;

  public static final int lvVideo = 2131362259;

  public static final int main_tabs_holder = 2131362260;

  public static final int manage_blocked_number_holder = 2131362261;

  public static final int manage_blocked_number_title = 2131362262;

  public static final int marquee = 2131362263;

  public static final int masked = 2131362264;

  /**
   * The mdtp_ names form a block of 30 consecutive values, 2131362265 through 2131362294, in plain
   * character order within the block.
   */
  public static final int mdtp_am_label = 2131362265;

  public static final int mdtp_ampm_layout = 2131362266;

  public static final int mdtp_animator = 2131362267;

  public static final int mdtp_cancel = 2131362268;

  public static final int mdtp_center_view = 2131362269;

  public static final int mdtp_date_picker_day = 2131362270;

  public static final int mdtp_date_picker_header = 2131362271;

  public static final int mdtp_date_picker_month = 2131362272;

  public static final int mdtp_date_picker_month_and_day = 2131362273;

  public static final int mdtp_date_picker_year = 2131362274;

  public static final int mdtp_day_picker_selected_date_layout = 2131362275;

  public static final int mdtp_done_background = 2131362276;

  public static final int mdtp_hour_space = 2131362277;

  public static final int mdtp_hours = 2131362278;

  public static final int mdtp_minutes = 2131362279;

  public static final int mdtp_minutes_space = 2131362280;

  public static final int mdtp_month_text_view = 2131362281;

  public static final int mdtp_ok = 2131362282;

  public static final int mdtp_pager = 2131362283;

  public static final int mdtp_pm_label = 2131362284;

  public static final int mdtp_seconds = 2131362285;

  public static final int mdtp_seconds_space = 2131362286;

  public static final int mdtp_separator = 2131362287;

  public static final int mdtp_separator_seconds = 2131362288;

  public static final int mdtp_tabs = 2131362289;

  public static final int mdtp_time_display = 2131362290;

  public static final int mdtp_time_display_background = 2131362291;

  public static final int mdtp_time_picker = 2131362292;

  public static final int mdtp_time_picker_dialog = 2131362293;

  public static final int mdtp_time_picker_header = 2131362294;

  public static final int media_actions = 2131362295;

  public static final int media_controller_compat_view_tag = 2131362296;

  public static final int media_view = 2131362297;

  public static final int message = 2131362298;

  public static final int middle = 2131362299;

  public static final int mini = 2131362300;

  public static final int month_grid = 2131362301;

  public static final int month_navigation_bar = 2131362302;

  public static final int month_navigation_fragment_toggle = 2131362303;

  public static final int month_navigation_next = 2131362304;

  public static final int month_navigation_previous = 2131362305;

  public static final int month_title = 2131362306;

  public static final int motion_base = 2131362307;

  /**
   * The mtrl_ names form a block of 20 values, 2131362308 through 2131362327. It follows
   * motion_base because 'o' (111) is below 't' (116), and it precedes multiply because 't' is
   * below 'u' (117).
   */
  public static final int mtrl_calendar_day_selector_frame = 2131362308;

  public static final int mtrl_calendar_days_of_week = 2131362309;

  public static final int mtrl_calendar_frame = 2131362310;

  public static final int mtrl_calendar_main_pane = 2131362311;

  public static final int mtrl_calendar_months = 2131362312;

  public static final int mtrl_calendar_selection_frame = 2131362313;

  public static final int mtrl_calendar_text_input_frame = 2131362314;

  public static final int mtrl_calendar_year_selector_frame = 2131362315;

  public static final int mtrl_card_checked_layer_id = 2131362316;

  public static final int mtrl_child_content_container = 2131362317;

  public static final int mtrl_internal_children_alpha_tag = 2131362318;

  public static final int mtrl_picker_fullscreen = 2131362319;

  public static final int mtrl_picker_header = 2131362320;

  public static final int mtrl_picker_header_selection_text = 2131362321;

  public static final int mtrl_picker_header_title_and_selection = 2131362322;

  public static final int mtrl_picker_header_toggle = 2131362323;

  public static final int mtrl_picker_text_input_date = 2131362324;

  public static final int mtrl_picker_text_input_range_end = 2131362325;

  public static final int mtrl_picker_text_input_range_start = 2131362326;

  public static final int mtrl_picker_title_text = 2131362327;

  public static final int multiply = 2131362328;

  public static final int native_ad_view = 2131362329;

  public static final int navigation_header_container = 2131362330;

  public static final int never = 2131362331;

  public static final int next_btn = 2131362332;

  public static final int noScroll = 2131362333;

  public static final int none = 2131362334;

  public static final int normal = 2131362335;

  public static final int note_content = 2131362336;

  public static final int note_title = 2131362337;

  public static final int notification_background = 2131362338;

  public static final int notification_main_column = 2131362339;

  public static final int notification_main_column_container = 2131362340;

  public static final int nowrap = 2131362341;

  public static final int off = 2131362342;

  public static final int on = 2131362343;

  public static final int outline = 2131362344;

  public static final int packed = 2131362345;

  public static final int parallax = 2131362346;

  public static final int parent = 2131362347;

  public static final int parentPanel = 2131362348;

  public static final int parentRelative = 2131362349;

  public static final int parent_matrix = 2131362350;

  public static final int password_toggle = 2131362351;

  public static final int path = 2131362352;

  public static final int pathRelative = 2131362353;

  public static final int pattern_lock_holder = 2131362354;

  public static final int pattern_lock_title = 2131362355;

  public static final int pattern_lock_view = 2131362356;

  public static final int peekHeight = 2131362357;

  public static final int percent = 2131362358;

  public static final int pin = 2131362359;

  /**
   * pin_0 to pin_9 are ten single-digit suffixes that sort consecutively, so pin_N equals
   * 2131362360 + N. Example: pin_7 = 2131362360 + 7 = 2131362367. The relation holds here only
   * because no suffix has two digits, unlike the accessibility run above.
   */
  public static final int pin_0 = 2131362360;

  public static final int pin_1 = 2131362361;

  public static final int pin_2 = 2131362362;

  public static final int pin_3 = 2131362363;

  public static final int pin_4 = 2131362364;

  public static final int pin_5 = 2131362365;

  public static final int pin_6 = 2131362366;

  public static final int pin_7 = 2131362367;

  public static final int pin_8 = 2131362368;

  public static final int pin_9 = 2131362369;

  /**
   * pin_c follows pin_9 because the digits (48 to 57) are below 'c' (99). The pin_lock_ names and
   * pin_ok come after it in letter order 'c' < 'l' < 'o'.
   */
  public static final int pin_c = 2131362370;

  public static final int pin_lock_current_pin = 2131362371;

  public static final int pin_lock_holder = 2131362372;

  public static final int pin_lock_title = 2131362373;

  public static final int pin_ok = 2131362374;

  public static final int play_pause_btn = 2131362375;

  public static final int player_controls = 2131362376;

  public static final int player_controls_wrapper = 2131362377;

  public static final int player_holder = 2131362378;

  public static final int player_progress_current = 2131362379;

  public static final int player_progress_max = 2131362380;

  public static final int player_progressbar = 2131362381;

  public static final int player_title = 2131362382;

  public static final int position = 2131362383;

  public static final int postLayout = 2131362384;

  public static final int premium_back = 2131362385;

  public static final int previous_btn = 2131362386;

  public static final int primary = 2131362387;

  public static final int primary_line_color_picker = 2131362388;

  public static final int progress_circular = 2131362389;

  public static final int progress_horizontal = 2131362390;

  public static final int promo_picture = 2131362391;

  public static final int properties_file_count = 2131362392;

  public static final int properties_holder = 2131362393;

  public static final int properties_last_modified = 2131362394;

  public static final int properties_md5 = 2131362395;

  public static final int properties_scrollview = 2131362396;

  public static final int properties_size = 2131362397;

  public static final int property_holder = 2131362398;

  public static final int property_label = 2131362399;

  public static final int property_value = 2131362400;

  public static final int radio = 2131362401;

  /**
   * rate_star_1 to rate_star_5 take 2131362402 to 2131362406, so rate_star_N equals 2131362401 +
   * N. The rate_stars_ names follow because the underscore (95) is below 's' (115).
   */
  public static final int rate_star_1 = 2131362402;

  public static final int rate_star_2 = 2131362403;

  public static final int rate_star_3 = 2131362404;

  public static final int rate_star_4 = 2131362405;

  public static final int rate_star_5 = 2131362406;

  public static final int rate_stars_holder = 2131362407;

  public static final int rate_stars_text = 2131362408;

  public static final int rating_bar = 2131362409;

  public static final int ratio = 2131362410;

  public static final int receive_notification = 2131362411;

  public static final int recorder_visualizer = 2131362412;

  public static final int recording_date = 2131362413;

  public static final int recording_duration = 2131362414;

  public static final int recording_frame = 2131362415;

  public static final int recording_size = 2131362416;

  public static final int recording_title = 2131362417;

  public static final int recordings_fastscroller = 2131362418;

  public static final int recordings_list = 2131362419;

  public static final int recordings_placeholder = 2131362420;

  public static final int rectangles = 2131362421;

  public static final int refresh_layout = 2131362422;

  public static final int reminder = 2131362423;

  public static final int reminder_list = 2131362424;

  public static final int remove_ads_tablight = 2131362425;

  public static final int rename_item_extension = 2131362426;

  public static final int rename_item_extension_hint = 2131362427;

  public static final int rename_item_holder = 2131362428;

  public static final int rename_item_name = 2131362429;

  public static final int rename_item_title_hint = 2131362430;

  public static final int rename_items_hint = 2131362431;

  public static final int rename_items_holder = 2131362432;

  public static final int rename_items_label = 2131362433;

  /**
   * The append, group and prepend radio names take 2131362434 to 2131362436 in letter order. The
   * rename_simple_radio trio repeats the same order at 2131362441 to 2131362443.
   */
  public static final int rename_items_radio_append = 2131362434;

  public static final int rename_items_radio_group = 2131362435;

  public static final int rename_items_radio_prepend = 2131362436;

  public static final int rename_items_value = 2131362437;

  public static final int rename_recording_title = 2131362438;

  public static final int rename_simple_hint = 2131362439;

  public static final int rename_simple_holder = 2131362440;

  public static final int rename_simple_radio_append = 2131362441;

  public static final int rename_simple_radio_group = 2131362442;

  public static final int rename_simple_radio_prepend = 2131362443;

  public static final int rename_simple_value = 2131362444;

  public static final int repeat_range_spinner = 2131362445;

  public static final int repeat_verse_spinner = 2131362446;

  public static final int restart = 2131362447;

  public static final int reverse = 2131362448;

  public static final int reverseSawtooth = 2131362449;

  public static final int right = 2131362450;

  public static final int right_icon = 2131362451;

  public static final int right_side = 2131362452;

  public static final int rounded = 2131362453;

  public static final int row = 2131362454;

  public static final int row_reverse = 2131362455;

  public static final int row_two = 2131362456;

  public static final int save = 2131362457;

  public static final int save_non_transition_alpha = 2131362458;

  public static final int save_overlay_view = 2131362459;

  public static final int sawtooth = 2131362460;

  public static final int scale = 2131362461;

  public static final int screen = 2131362462;

  public static final int scroll = 2131362463;

  /**
   * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable fill 2131362464 to
   * 2131362467, because 'I' (73) < 'V' (86) < 'a' (97) at the seventh character.
   */
  public static final int scrollIndicatorDown = 2131362464;

  public static final int scrollIndicatorUp = 2131362465;

  public static final int scrollView = 2131362466;

  public static final int scrollable = 2131362467;

  public static final int search_badge = 2131362468;

  public static final int search_bar = 2131362469;

  public static final int search_button = 2131362470;

  public static final int search_close_btn = 2131362471;

  public static final int search_edit_frame = 2131362472;

  public static final int search_go_btn = 2131362473;

  public static final int search_mag_icon = 2131362474;

  public static final int search_plate = 2131362475;

  public static final int search_src_text = 2131362476;

  public static final int search_voice_btn = 2131362477;

  /**
   * Precedes secondary because the capital 'T' (84) is below the lowercase 'a' (97), giving
   * 2131362478 and 2131362479.
   */
  public static final int secondText = 2131362478;

  public static final int secondary = 2131362479;

  public static final int secondary_line_color_picker = 2131362480;

  public static final int seekBar = 2131362481;

  public static final int select_dialog_listview = 2131362482;

  public static final int selected = 2131362483;

  public static final int separator1 = 2131362484;

  public static final int setting_gdpr_layout = 2131362485;

  public static final int shortcut = 2131362486;

  /**
   * showCustom, showHome and showTitle take 2131362487 to 2131362489. show_ads follows at
   * 2131362490 because every capital sorts below the underscore.
   */
  public static final int showCustom = 2131362487;

  public static final int showHome = 2131362488;

  public static final int showTitle = 2131362489;

  public static final int show_ads = 2131362490;

  public static final int shuffle = 2131362491;

  public static final int sin = 2131362492;

  public static final int skipCollapsed = 2131362493;

  public static final int slide = 2131362494;

  public static final int smallLabel = 2131362495;

  public static final int snackbar_action = 2131362496;

  public static final int snackbar_text = 2131362497;

  public static final int snap = 2131362498;

  public static final int snapMargins = 2131362499;

  public static final int software = 2131362500;

  public static final int song_layout = 2131362501;

  /**
   * Precedes space_around because at the fifth character the digit '1' (49) is below 'e' (101).
   */
  public static final int spac1 = 2131362502;

  public static final int space_around = 2131362503;

  public static final int space_between = 2131362504;

  public static final int space_evenly = 2131362505;

  public static final int spacer = 2131362506;

  public static final int speaker_layout = 2131362507;

  public static final int special_effects_controller_view_tag = 2131362508;

  public static final int spline = 2131362509;

  public static final int split_action_bar = 2131362510;

  public static final int spread = 2131362511;

  public static final int spread_inside = 2131362512;

  public static final int square = 2131362513;

  public static final int src_atop = 2131362514;

  public static final int src_in = 2131362515;

  public static final int src_over = 2131362516;

  public static final int standard = 2131362517;

  /**
   * start takes 2131362518 as the prefix of the next three names. startHorizontal and
   * startVertical follow by 'H' (72) < 'V' (86), and start_sura_spinner comes last because the
   * underscore (95) is above both capitals.
   */
  public static final int start = 2131362518;

  public static final int startHorizontal = 2131362519;

  public static final int startVertical = 2131362520;

  public static final int start_sura_spinner = 2131362521;

  public static final int staticLayout = 2131362522;

  public static final int staticPostLayout = 2131362523;

  public static final int status_bar_latest_event_content = 2131362524;

  public static final int stop = 2131362525;

  public static final int stretch = 2131362526;

  public static final int submenuarrow = 2131362527;

  public static final int submit_area = 2131362528;

  public static final int tabMode = 2131362529;

  public static final int tab_layout = 2131362530;

  /**
   * The tag_ names form a block of 13 values, 2131362531 through 2131362543, ordered by the
   * characters after the shared prefix.
   */
  public static final int tag_accessibility_actions = 2131362531;

  public static final int tag_accessibility_clickable_spans = 2131362532;

  public static final int tag_accessibility_heading = 2131362533;

  public static final int tag_accessibility_pane_title = 2131362534;

  public static final int tag_on_apply_window_listener = 2131362535;

  public static final int tag_on_receive_content_listener = 2131362536;

  public static final int tag_on_receive_content_mime_types = 2131362537;

  public static final int tag_screen_reader_focusable = 2131362538;

  public static final int tag_state_description = 2131362539;

  public static final int tag_transition_group = 2131362540;

  public static final int tag_unhandled_key_event_manager = 2131362541;

  public static final int tag_unhandled_key_listeners = 2131362542;

  public static final int tag_window_insets_animation_callback = 2131362543;

  public static final int test_checkbox_android_button_tint = 2131362544;

  public static final int test_checkbox_app_button_tint = 2131362545;

  /**
   * The text group runs from 2131362546 to 2131362557 in four tiers. The bare name comes first,
   * then text2 (digit 50), then the forms with capitals, then the text_ forms (underscore 95), and
   * textinput_counter comes last because 'i' (105) is above the underscore.
   */
  public static final int text = 2131362546;

  public static final int text2 = 2131362547;

  public static final int textEnd = 2131362548;

  public static final int textSpacerNoButtons = 2131362549;

  public static final int textSpacerNoTitle = 2131362550;

  public static final int textStart = 2131362551;

  public static final int text_input_end_icon = 2131362552;

  public static final int text_input_start_icon = 2131362553;

  public static final int text_premium_dialog = 2131362554;

  public static final int text_promo_dialog = 2131362555;

  public static final int text_view = 2131362556;

  public static final int textinput_counter = 2131362557;

  public static final int textinput_error = 2131362558;

  public static final int textinput_helper_text = 2131362559;

  public static final int time = 2131362560;

  public static final int timeLabel = 2131362561;

  /**
   * title, titleDividerNoCustom and title_template take 2131362562 to 2131362564: the prefix comes
   * first, and the capital 'D' (68) sorts below the underscore.
   */
  public static final int title = 2131362562;

  public static final int titleDividerNoCustom = 2131362563;

  public static final int title_template = 2131362564;

  public static final int toggle = 2131362565;

  public static final int toggle_pause_button = 2131362566;

  public static final int toggle_recording_button = 2131362567;

  /**
   * Takes 2131362568, one below toolbar, because the underscore (95) is below 'b' (98) at the
   * fifth character.
   */
  public static final int tool_bar = 2131362568;

  public static final int toolbar = 2131362569;

  public static final int toolbar_title = 2131362570;

  public static final int top = 2131362571;

  public static final int topPanel = 2131362572;

  public static final int touch_outside = 2131362573;

  public static final int transitionToEnd = 2131362574;

  public static final int transitionToStart = 2131362575;

  public static final int transition_current_scene = 2131362576;

  public static final int transition_layout_save = 2131362577;

  public static final int transition_position = 2131362578;

  public static final int transition_scene_layoutid_cache = 2131362579;

  public static final int transition_transform = 2131362580;

  public static final int triangle = 2131362581;

  public static final int tv_title = 2131362582;

  public static final int txt_action_month = 2131362583;

  public static final int txt_action_year = 2131362584;

  public static final int txt_timer = 2131362585;

  public static final int unchecked = 2131362586;

  public static final int uniform = 2131362587;

  public static final int unlabeled = 2131362588;

  public static final int up = 2131362589;

  public static final int useLogo = 2131362590;

  public static final int view_offset_helper = 2131362591;

  public static final int view_pager = 2131362592;

  public static final int view_tree_lifecycle_owner = 2131362593;

  public static final int view_tree_saved_state_registry_owner = 2131362594;

  public static final int view_tree_view_model_store_owner = 2131362595;

  public static final int visible = 2131362596;

  public static final int visible_removing_fragment_view_tag = 2131362597;

  public static final int vol_speaker = 2131362598;

  public static final int welcomeTV = 2131362599;

  /**
   * welcomeTV sits just before this group at 2131362599, because 'T' (84) is below 's' (115). That
   * makes welcomespinnerN equal to 2131362599 + N for N from 1 to 6.
   */
  public static final int welcomespinner1 = 2131362600;

  public static final int welcomespinner2 = 2131362601;

  public static final int welcomespinner3 = 2131362602;

  public static final int welcomespinner4 = 2131362603;

  public static final int welcomespinner5 = 2131362604;

  public static final int welcomespinner6 = 2131362605;

  /**
   * The four whats_new_ names take 2131362606 to 2131362609 in letter order content, disclaimer,
   * holder, scrollview.
   */
  public static final int whats_new_content = 2131362606;

  public static final int whats_new_disclaimer = 2131362607;

  public static final int whats_new_holder = 2131362608;

  public static final int whats_new_scrollview = 2131362609;

  public static final int wide = 2131362610;

  public static final int width_bias = 2131362611;

  public static final int withText = 2131362612;

  public static final int wrap = 2131362613;

  public static final int wrap_content = 2131362614;

  public static final int wrap_reverse = 2131362615;

  /**
   * The write_permissions_dialog_ names form a block of eight values, 2131362616 through
   * 2131362623. Each bare name precedes its _sd form as a prefix, and the otg names come before
   * the text names by 'o' (111) < 't' (116).
   */
  public static final int write_permissions_dialog_holder = 2131362616;

  public static final int write_permissions_dialog_image = 2131362617;

  public static final int write_permissions_dialog_image_sd = 2131362618;

  public static final int write_permissions_dialog_otg_holder = 2131362619;

  public static final int write_permissions_dialog_otg_image = 2131362620;

  public static final int write_permissions_dialog_otg_text = 2131362621;

  public static final int write_permissions_dialog_text = 2131362622;

  /**
   * Final constant, at position 831 with value 2131362623, which brings the total to 832. The next
   * value, 2131362624, is still far below the int maximum of 2147483647. Keeping the run gapless
   * and sorted means a new name that sorts last could take that value, while a name that sorts
   * earlier would shift every later constant up by one.
   */
  public static final int write_permissions_dialog_text_sd = 2131362623;
}
