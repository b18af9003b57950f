/*
 * Holds a fixed table of named int identifiers in one final class that cannot be instantiated and
 * whose members are all static and final. The only code that runs is the static block, which sets
 * two fields when the class initializes. Most fields are compile-time constants, so classes
 * compiled against them copy the numbers into their own code and never read this class for them;
 * tv_get and tv_content are blank finals, so every use reads them from this class. Names follow
 * character-code order, and the values climb in that same order, so they are distinct and lie
 * between 2131296257 and 2131298603. No field can change after initialization, so the table is
 * read-only state shared by all callers.
 */
package com.cydelor.commonlocal;

/**
 * Declared final, with its only constructor private, so it can be neither subclassed nor created
 * from outside; callers use the fields only as R$id.name. Every literal initializer below is a
 * constant expression, so javac places the value directly into each class that uses it. If a value
 * here changes, every such class must be recompiled, or it keeps the old number.
 */
public final class R$id {
  /**
   * Uppercase BOTTOM (2131296257) and lowercase bottom (2131296364) are two separate fields 107
   * apart. Java names are case-sensitive, so an edit, search or rename that ignores case would
   * swap one identifier for the other. At 2131296257 this is the lowest value in the class, and
   * 2147483647 − 2131296257 = 16187390, so adding more than that to it overflows int and turns
   * negative.
   */
  public static final int BOTTOM = 2131296257;
  
  /**
   * CENTER (2131296258) and center (2131296433) differ only in case but are 175 apart, so a
   * case-insensitive lookup could land on either. CENTER is exactly one above BOTTOM, but that
   * closeness comes from the sort order of the names and has nothing to do with what the two stand
   * for.
   */
  public static final int CENTER = 2131296258;
  
  /**
   * Mixed-case names sit among the uppercase ones because the list follows character codes: 'E'
   * (69) in CENTER comes before 'r' (114) here. Its value, 2131296260, falls between CENTER's
   * 2131296258 and ImageView_image's 2131296262, and no field holds 2131296259 or 2131296261.
   */
  public static final int CropOverlayView = 2131296260;
  
  /**
   * ImageView_image (2131296262), image (2131296774), imageview (2131296780) and iv_image
   * (2131296946) are four distinct fields. A name that differs from one of them only in case or
   * underscores gives a different number, so the exact spelling decides which identifier a caller
   * passes.
   */
  public static final int ImageView_image = 2131296262;
  
  /**
   * LEFT is 2131296263, and lowercase left is 2131297197, 934 higher. Only the character-code
   * order puts the uppercase group first. Code that builds a field name from a direction word must
   * keep its case, or it reaches the other field.
   */
  public static final int LEFT = 2131296263;
  
  /**
   * RIGHT (2131296265) and right (2131297563) are 1298 apart. No field holds 2131296264, the value
   * between LEFT and RIGHT, so stepping one past LEFT does not give RIGHT: neighbouring names are
   * not neighbouring numbers.
   */
  public static final int RIGHT = 2131296265;
  
  /**
   * TOP (2131296268) is the last uppercase-initial name, and top (2131297930) is 1662 higher. The
   * next field, about_network, is 2131296269, so the uppercase and lowercase names share a single
   * ascending run of values rather than two separate ranges.
   */
  public static final int TOP = 2131296268;
  
  /**
   * Lowercase names start here because every lowercase letter has a higher character code than
   * every uppercase one. To find a name in this list, search in character-code order, not
   * case-folded alphabetical order.
   */
  public static final int about_network = 2131296269;
  
  /**
   * about_network_error_retry (2131296270) and about_network_error_retry_press (2131296271) are
   * adjacent. The similarly named tv_network_error_retry (2131298222), ll_network_error
   * (2131297292) and view_network_error (2131298524) are separate, far-apart values, so no fixed
   * offset turns one of these into another.
   */
  public static final int about_network_error_retry = 2131296270;
  
  public static final int about_network_error_retry_press = 2131296271;
  
  /**
   * '0' (48) sorts before '_' (95), so action0 comes before action_bar. The step from
   * about_network_error_retry_press (2131296271) to 2131296305 is 34, a worked case of adjacent
   * names whose values are far from adjacent.
   */
  public static final int action0 = 2131296305;
  
  /**
   * action_bar through action_bar_title run from 2131296306 to 2131296312 with no gap. Longer
   * names such as action_bar_activity_content sort directly after their shorter prefix, because
   * '_' is compared before the letters that follow it.
   */
  public static final int action_bar = 2131296306;
  
  public static final int action_bar_activity_content = 2131296307;
  
  public static final int action_bar_container = 2131296308;
  
  public static final int action_bar_root = 2131296309;
  
  public static final int action_bar_spinner = 2131296310;
  
  public static final int action_bar_subtitle = 2131296311;
  
  public static final int action_bar_title = 2131296312;
  
  public static final int action_container = 2131296313;
  
  public static final int action_context_bar = 2131296314;
  
  public static final int action_divider = 2131296315;
  
  public static final int action_image = 2131296316;
  
  public static final int action_menu_divider = 2131296317;
  
  public static final int action_menu_presenter = 2131296318;
  
  public static final int action_mode_bar = 2131296319;
  
  public static final int action_mode_bar_stub = 2131296320;
  
  public static final int action_mode_close_button = 2131296321;
  
  public static final int action_text = 2131296322;
  
  /**
   * 's' (115) outranks '_' (95), so actions (2131296323) comes after every action_ name, including
   * action_text (2131296322). Adding or dropping a trailing 's' therefore selects a different,
   * neighbouring identifier instead of failing to compile.
   */
  public static final int actions = 2131296323;
  
  public static final int activity_chooser_view_content = 2131296324;
  
  /**
   * add is 2131296326, two above activity_chooser_view_content (2131296324), and no field holds
   * 2131296325. This is one of many one-value holes, which is why code must never derive one
   * identifier from another by adding a count.
   */
  public static final int add = 2131296326;
  
  public static final int adjust_height = 2131296328;
  
  public static final int adjust_width = 2131296329;
  
  public static final int alertTitle = 2131296330;
  
  public static final int all = 2131296331;
  
  /**
   * alter_dialog_cancel through alter_dialog_title fill 2131296332 to 2131296337 with no gap, but
   * in the order cancel, confirm, delete_icon, main_text, message, title, which is spelling order
   * rather than screen order. The tv_alter_dialog_ names (2131297969–2131297971) are separate
   * fields, not aliases of these.
   */
  public static final int alter_dialog_cancel = 2131296332;
  
  public static final int alter_dialog_confirm = 2131296333;
  
  public static final int alter_dialog_delete_icon = 2131296334;
  
  public static final int alter_dialog_main_text = 2131296335;
  
  public static final int alter_dialog_message = 2131296336;
  
  public static final int alter_dialog_title = 2131296337;
  
  public static final int always = 2131296338;
  
  public static final int asb_age_seekbar = 2131296339;
  
  public static final int async = 2131296340;
  
  public static final int auto = 2131296341;
  
  public static final int automatic = 2131296342;
  
  /**
   * back_dialog_cancel (2131296343) and back_dialog_confirm (2131296344) are adjacent, as are
   * alter_dialog_cancel and alter_dialog_confirm. sc_dialog_cancel (2131297753) and
   * sc_dialog_confirm (2131297758), however, are 5 apart because the four checkbox names sort
   * between them. "confirm = cancel + 1" therefore holds only for some pairs.
   */
  public static final int back_dialog_cancel = 2131296343;
  
  public static final int back_dialog_confirm = 2131296344;
  
  public static final int banner_layout_game_card_list = 2131296345;
  
  public static final int banner_layout_game_card_list_small = 2131296346;
  
  /**
   * baseline is 2131296353, seven above banner_layout_game_card_list_small (2131296346). A value
   * from 2131296347 to 2131296352 matches no field, and any lookup from number to name must be
   * able to report that nothing matched.
   */
  public static final int baseline = 2131296353;
  
  public static final int beginning = 2131296359;
  
  public static final int blocking = 2131296362;
  
  public static final int bold = 2131296363;
  
  /**
   * Lowercase bottom (2131296364) pairs with uppercase BOTTOM (2131296257). bottom_left
   * (2131296371) and bottom_right (2131296373) are 7 and 9 above it, not 1 and 2, so corner fields
   * cannot be reached from the edge field by offset.
   */
  public static final int bottom = 2131296364;
  
  public static final int bottom_left = 2131296371;
  
  public static final int bottom_right = 2131296373;
  
  public static final int bottom_view_photo = 2131296378;
  
  public static final int bottom_view_profile = 2131296379;
  
  /**
   * box_ad, box_ad_background and box_count (2131296381–2131296383) come before boxad_native
   * (2131296384) because '_' (95) is lower than 'a' (97). Spellings with and without the
   * underscore are distinct fields.
   */
  public static final int box_ad = 2131296381;
  
  public static final int box_ad_background = 2131296382;
  
  public static final int box_count = 2131296383;
  
  public static final int boxad_native = 2131296384;
  
  /**
   * The five browser_actions_ names occupy 2131296386 to 2131296390 with no gap. Inside such a
   * run, the values line up with the spelling order of the names, which helps check that a name
   * and a number belong together.
   */
  public static final int browser_actions_header_text = 2131296386;
  
  public static final int browser_actions_menu_item_icon = 2131296387;
  
  public static final int browser_actions_menu_item_text = 2131296388;
  
  public static final int browser_actions_menu_items = 2131296389;
  
  public static final int browser_actions_menu_view = 2131296390;
  
  /**
   * btnCancel (2131296391), cancel_button (2131296426), cancel_action (2131296425) and tv_cancel
   * (2131298002) are four distinct values. Camel-case and underscore spellings of the same words
   * never share a number here.
   */
  public static final int btnCancel = 2131296391;
  
  public static final int btnSubmit = 2131296392;
  
  /**
   * btn_action is 2131296393 and btn_later is 2131296403, ten apart, with no field in between.
   * Alphabetically adjacent names can therefore be numerically distant, which a sorted table keyed
   * by value has to allow for.
   */
  public static final int btn_action = 2131296393;
  
  public static final int btn_later = 2131296403;
  
  public static final int btn_more_coins = 2131296405;
  
  public static final int btn_ok = 2131296406;
  
  public static final int button = 2131296414;
  
  public static final int buttonPanel = 2131296415;
  
  public static final int cancel_action = 2131296425;
  
  public static final int cancel_button = 2131296426;
  
  /**
   * The cb_report_ trio (2131296430–2131296432) and the tv_report_ trio with the same suffixes
   * (2131298313–2131298315) are each consecutive, so here every pair is exactly 1883 apart. That
   * offset comes only from these literal values, and a change to either trio breaks it, so each
   * field should be looked up by name.
   */
  public static final int cb_report_bad_picture = 2131296430;
  
  public static final int cb_report_illegal_picture = 2131296431;
  
  public static final int cb_report_other = 2131296432;
  
  /**
   * center (2131296433) is the lowercase partner of CENTER (2131296258). Both compile and both are
   * int, so the compiler cannot catch use of the wrong one; only the spelling distinguishes them.
   */
  public static final int center = 2131296433;
  
  public static final int checkbox = 2131296438;
  
  public static final int chronometer = 2131296440;
  
  public static final int circle_progress_bar = 2131296441;
  
  public static final int civ_crop_view = 2131296442;
  
  public static final int collapseActionView = 2131296453;
  
  /**
   * The ten com_facebook_ names fill 2131296457 to 2131296466 without a gap. A range test such as
   * 2131296457 <= id && id <= 2131296466 would match exactly these ten today, but any value change
   * would silently change what such a test covers.
   */
  public static final int com_facebook_body_frame = 2131296457;
  
  public static final int com_facebook_button_xout = 2131296458;
  
  public static final int com_facebook_device_auth_instructions = 2131296459;
  
  public static final int com_facebook_fragment_container = 2131296460;
  
  public static final int com_facebook_login_fragment_progress_bar = 2131296461;
  
  public static final int com_facebook_smart_instructions_0 = 2131296462;
  
  public static final int com_facebook_smart_instructions_or = 2131296463;
  
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296464;
  
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296465;
  
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296466;
  
  public static final int confirmation_code = 2131296467;
  
  /**
   * container (2131296469), content (2131296470), contentPanel (2131296471) and content_container
   * (2131296472) sit in that order because 'P' (80) sorts before '_' (95). Two of them combine the
   * same words in different order yet are different identifiers.
   */
  public static final int container = 2131296469;
  
  public static final int content = 2131296470;
  
  public static final int contentPanel = 2131296471;
  
  public static final int content_container = 2131296472;
  
  public static final int coordinator = 2131296474;
  
  public static final int crash_reporting_present = 2131296476;
  
  public static final int custom = 2131296478;
  
  public static final int customPanel = 2131296479;
  
  public static final int dark = 2131296492;
  
  public static final int data = 2131296493;
  
  public static final int day = 2131296494;
  
  public static final int decor_content_parent = 2131296495;
  
  public static final int default_activity_button = 2131296499;
  
  public static final int design_bottom_sheet = 2131296503;
  
  public static final int design_menu_item_action_area = 2131296504;
  
  public static final int design_menu_item_action_area_stub = 2131296505;
  
  public static final int design_menu_item_text = 2131296506;
  
  public static final int design_navigation_view = 2131296507;
  
  /**
   * diagonal_top_left (2131296508) and diagonal_top_right (2131296509) are adjacent, while
   * top_left (2131297939) and top_right (2131297943) are 4 apart. "right = left + 1" holds for the
   * first pair only.
   */
  public static final int diagonal_top_left = 2131296508;
  
  public static final int diagonal_top_right = 2131296509;
  
  public static final int dialog_text_alert_title_ll = 2131296514;
  
  /**
   * dialog_text_title1 and dialog_text_title2 are 2131296515 and 2131296516, so title2 − title1 =
   * 1. The numeric suffix in a name is part of the spelling, not an index: title_template
   * (2131297928) and tv_title (2131298400) are unrelated values.
   */
  public static final int dialog_text_title1 = 2131296515;
  
  public static final int dialog_text_title2 = 2131296516;
  
  public static final int disableHome = 2131296519;
  
  public static final int display_always = 2131296520;
  
  public static final int edit_query = 2131296525;
  
  public static final int editor_button_cancel = 2131296546;
  
  public static final int editor_button_confirm = 2131296547;
  
  /**
   * edt_feedback_email (2131296602) is 55 above editor_button_confirm (2131296547). The edt_ names
   * take 2131296602, 603, 605, 606 and 607, with no field at 2131296604, so even names sharing a
   * prefix do not form a gap-free block.
   */
  public static final int edt_feedback_email = 2131296602;
  
  public static final int edt_feedback_problem = 2131296603;
  
  public static final int edt_greeting_input = 2131296605;
  
  public static final int edt_name_input = 2131296606;
  
  public static final int edt_other_detail = 2131296607;
  
  public static final int end = 2131296610;
  
  public static final int end_padder = 2131296611;
  
  public static final int enlarge_image_position_collage = 2131296612;
  
  /**
   * The seven et_ names run from 2131296616 to 2131296622 without a gap. et_ and edt_ are
   * different prefixes: et_about_me and edt_feedback_email are separate fields 14 apart.
   */
  public static final int et_about_me = 2131296616;
  
  public static final int et_add_tag = 2131296617;
  
  public static final int et_dialog_cancel_match = 2131296618;
  
  public static final int et_education = 2131296619;
  
  public static final int et_hobbies = 2131296620;
  
  public static final int et_input_text = 2131296621;
  
  public static final int et_letter = 2131296622;
  
  public static final int expand_activities_button = 2131296624;
  
  public static final int expanded_menu = 2131296625;
  
  public static final int fill = 2131296638;
  
  public static final int filled = 2131296641;
  
  public static final int fixed = 2131296652;
  
  /**
   * fl_accept (2131296653) begins the fl_ names, which reach fl_voice_chat at 2131296716 but with
   * holes, for example 2131296659 and 2131296663. Code that treats this prefix as a contiguous
   * numeric range would also take in values that match no field.
   */
  public static final int fl_accept = 2131296653;
  
  public static final int fl_alert_content = 2131296654;
  
  public static final int fl_background_radar = 2131296655;
  
  public static final int fl_bg_container = 2131296656;
  
  public static final int fl_birthday_edit_picker = 2131296657;
  
  public static final int fl_bottom = 2131296658;
  
  public static final int fl_bottom_btn_container = 2131296660;
  
  public static final int fl_bottom_menu = 2131296661;
  
  public static final int fl_cancel = 2131296662;
  
  public static final int fl_chat_receive_image_container = 2131296664;
  
  public static final int fl_chat_send_image_container = 2131296665;
  
  public static final int fl_confirm = 2131296666;
  
  public static final int fl_container = 2131296667;
  
  public static final int fl_crop_container = 2131296668;
  
  public static final int fl_decline = 2131296669;
  
  public static final int fl_dna_screenshot_container = 2131296670;
  
  public static final int fl_edit_input = 2131296671;
  
  public static final int fl_fragment_view = 2131296674;
  
  public static final int fl_game_time_count_down = 2131296675;
  
  public static final int fl_gift_input = 2131296676;
  
  public static final int fl_head_image_add = 2131296677;
  
  public static final int fl_head_image_container = 2131296678;
  
  public static final int fl_head_image_empty = 2131296679;
  
  public static final int fl_image = 2131296680;
  
  public static final int fl_image_list = 2131296681;
  
  public static final int fl_item_avatar = 2131296682;
  
  public static final int fl_item_gift_container = 2131296683;
  
  public static final int fl_item_msg_content = 2131296684;
  
  public static final int fl_loading_background = 2131296685;
  
  /**
   * fl_login_facebook (2131296686), layout_login_facebook (2131297177) and ll_login_facebook
   * (2131297277) are three different identifiers. With the google variants, ll − fl is 591 and
   * layout − fl is 491 for both pairs, but only because of these particular literals.
   */
  public static final int fl_login_facebook = 2131296686;
  
  public static final int fl_login_google = 2131296687;
  
  public static final int fl_match_like_number = 2131296688;
  
  public static final int fl_menu_subscription_get_vip = 2131296689;
  
  public static final int fl_message_voice_receive = 2131296690;
  
  public static final int fl_message_voice_send = 2131296691;
  
  /**
   * The fl_page_ names run from 2131296693 to 2131296700 without a gap, but no field holds
   * 2131296692, the value just below them. The first of the group therefore cannot be found as
   * "previous field + 1".
   */
  public static final int fl_page_coming_soon = 2131296693;
  
  public static final int fl_page_dna_test = 2131296694;
  
  public static final int fl_page_money_tree = 2131296695;
  
  public static final int fl_page_post_office = 2131296696;
  
  public static final int fl_page_selfie_contest = 2131296697;
  
  public static final int fl_page_soul_mate = 2131296698;
  
  public static final int fl_page_sticker_crwown_bollywood = 2131296699;
  
  public static final int fl_page_surprise_door = 2131296700;
  
  public static final int fl_profile_photo_container = 2131296701;
  
  public static final int fl_retry_refresh = 2131296703;
  
  public static final int fl_screenshot_container = 2131296704;
  
  public static final int fl_share_root = 2131296705;
  
  public static final int fl_super_like = 2131296707;
  
  public static final int fl_task_center_root = 2131296708;
  
  public static final int fl_title_container = 2131296709;
  
  public static final int fl_title_in_snap = 2131296710;
  
  public static final int fl_top_menu = 2131296711;
  
  public static final int fl_translate_icon = 2131296712;
  
  public static final int fl_user_icon = 2131296713;
  
  public static final int fl_user_image = 2131296714;
  
  public static final int fl_vip_icon = 2131296715;
  
  public static final int fl_voice_chat = 2131296716;
  
  public static final int floder_image = 2131296718;
  
  public static final int floder_image_layout = 2131296719;
  
  public static final int floder_text = 2131296720;
  
  /**
   * fm_confirm through fm_touchviewpager_parent fill 2131296721–2131296724. fm_confirm and
   * fl_confirm (2131296666) differ by one letter of the prefix and by 55 in value, so a
   * one-character typo still compiles and selects another identifier.
   */
  public static final int fm_confirm = 2131296721;
  
  public static final int fm_gallerylayout = 2131296722;
  
  public static final int fm_sharelayout = 2131296723;
  
  public static final int fm_touchviewpager_parent = 2131296724;
  
  public static final int footerView = 2131296726;
  
  public static final int forever = 2131296727;
  
  public static final int ftl_filter_layout = 2131296730;
  
  public static final int gallery_main_layout = 2131296731;
  
  public static final int ghost_view = 2131296734;
  
  /**
   * gif_holder (2131296735), gift_profile_card (2131296737) and giv_image (2131296739) are each
   * two apart. No field holds 2131296736 or 2131296738, so a number taken from between them cannot
   * be turned back into a name.
   */
  public static final int gif_holder = 2131296735;
  
  public static final int gift_profile_card = 2131296737;
  
  public static final int giv_image = 2131296739;
  
  public static final int giv_photo = 2131296740;
  
  public static final int glide_custom_view_target_tag = 2131296743;
  
  public static final int gone = 2131296744;
  
  public static final int group_divider = 2131296750;
  
  public static final int home = 2131296756;
  
  public static final int homeAsUp = 2131296757;
  
  public static final int horizontal = 2131296758;
  
  public static final int hour = 2131296759;
  
  public static final int ibtn_delete = 2131296760;
  
  public static final int ibtn_editor = 2131296761;
  
  public static final int ibtn_share = 2131296762;
  
  public static final int icon = 2131296763;
  
  public static final int icon_group = 2131296766;
  
  public static final int icon_only = 2131296767;
  
  /**
   * The three id_stickynavlayout_ names (2131296768–2131296770) and sticky_nav_layout (2131297868)
   * share words but differ in spelling and are 1100 apart. Spelling, not meaning, decides where a
   * name sorts and what value sits beside it.
   */
  public static final int id_stickynavlayout_indicator = 2131296768;
  
  public static final int id_stickynavlayout_topview = 2131296769;
  
  public static final int id_stickynavlayout_viewpager = 2131296770;
  
  public static final int idv_index = 2131296771;
  
  public static final int ifRoom = 2131296772;
  
  public static final int il_interest_layout = 2131296773;
  
  public static final int image = 2131296774;
  
  public static final int imageview = 2131296780;
  
  public static final int imageview_sel = 2131296781;
  
  public static final int img_ad = 2131296783;
  
  public static final int inc_toolbar = 2131296788;
  
  public static final int info = 2131296790;
  
  public static final int inline = 2131296791;
  
  public static final int invisible = 2131296792;
  
  public static final int italic = 2131296793;
  
  public static final int item_touch_helper_previous_elevation = 2131296799;
  
  public static final int item_view = 2131296800;
  
  /**
   * iv_VIP_tag (2131296801) is the first iv_ name because 'V' (86) is below every lowercase
   * letter. The lowercase spellings iv_vip_icon (2131297148), iv_vip_badge (2131297147) and
   * iv_user_card_vip_tag (2131297135) are unrelated fields.
   */
  public static final int iv_VIP_tag = 2131296801;
  
  public static final int iv_act_back = 2131296802;
  
  public static final int iv_add_photo = 2131296806;
  
  public static final int iv_application_icon = 2131296809;
  
  public static final int iv_arrow_right = 2131296810;
  
  public static final int iv_avatar = 2131296812;
  
  public static final int iv_avatar_choice = 2131296813;
  
  public static final int iv_back = 2131296814;
  
  public static final int iv_background_big = 2131296816;
  
  public static final int iv_background_small = 2131296817;
  
  public static final int iv_banner_image = 2131296819;
  
  public static final int iv_behind_surprise = 2131296826;
  
  public static final int iv_bg_halo = 2131296827;
  
  public static final int iv_blur_frame = 2131296829;
  
  public static final int iv_both_check = 2131296832;
  
  public static final int iv_browse = 2131296834;
  
  public static final int iv_camera = 2131296835;
  
  public static final int iv_change_refresh = 2131296837;
  
  public static final int iv_charm_arrow = 2131296838;
  
  public static final int iv_charming_selfie_title = 2131296839;
  
  public static final int iv_chat = 2131296840;
  
  public static final int iv_chat_hot_key = 2131296841;
  
  public static final int iv_chat_img_preview_giphy_logo = 2131296842;
  
  public static final int iv_chat_img_preview_save = 2131296843;
  
  public static final int iv_chat_voice_bg = 2131296844;
  
  public static final int iv_check = 2131296845;
  
  public static final int iv_check_update_top = 2131296846;
  
  /**
   * iv_close (2131296847), iv_close_ad, iv_close_dialog and iv_close_in_send_to run on to
   * 2131296850. iv_close_windox is 2131296852, and no field holds 2131296851. Each longer name is
   * its own identifier, not a variant of iv_close.
   */
  public static final int iv_close = 2131296847;
  
  public static final int iv_close_ad = 2131296848;
  
  public static final int iv_close_dialog = 2131296849;
  
  public static final int iv_close_in_send_to = 2131296850;
  
  public static final int iv_close_windox = 2131296852;
  
  public static final int iv_coming_soon = 2131296855;
  
  /**
   * iv_competitor_avatar1 is 2131296856 and iv_competitor_avatar2 is 2131296859, a difference of
   * 3, because the two _in_ready and _top_in_result variants of avatar1 sort between them.
   * Building "avatar" + n and expecting values n apart would fail.
   */
  public static final int iv_competitor_avatar1 = 2131296856;
  
  public static final int iv_competitor_avatar1_in_ready = 2131296857;
  
  public static final int iv_competitor_avatar1_top_in_result = 2131296858;
  
  public static final int iv_competitor_avatar2 = 2131296859;
  
  public static final int iv_competitor_avatar2_in_ready = 2131296860;
  
  public static final int iv_competitor_avatar2_top_in_result = 2131296861;
  
  public static final int iv_congratulations = 2131296863;
  
  public static final int iv_control = 2131296864;
  
  public static final int iv_cup = 2131296868;
  
  public static final int iv_data = 2131296872;
  
  public static final int iv_date = 2131296873;
  
  public static final int iv_dating_arrow = 2131296874;
  
  public static final int iv_dialog_icon = 2131296875;
  
  public static final int iv_dialog_purchase_icon = 2131296876;
  
  public static final int iv_dialog_rate_app = 2131296877;
  
  public static final int iv_dialog_recorder = 2131296878;
  
  public static final int iv_dialog_recording = 2131296879;
  
  public static final int iv_dialog_share_picture = 2131296880;
  
  public static final int iv_disable_input_view = 2131296881;
  
  /**
   * The three iv_discover_avatar_ names follow spelling, so bottom (2131296882) is below mid
   * (2131296883) and top (2131296884). Code must not read these values as a top-to-bottom
   * ordering.
   */
  public static final int iv_discover_avatar_bottom = 2131296882;
  
  public static final int iv_discover_avatar_mid = 2131296883;
  
  public static final int iv_discover_avatar_top = 2131296884;
  
  public static final int iv_dislike = 2131296885;
  
  public static final int iv_dna_avatar = 2131296886;
  
  public static final int iv_dna_test = 2131296887;
  
  public static final int iv_edit_letter = 2131296889;
  
  public static final int iv_editor = 2131296890;
  
  public static final int iv_emotion_item_gif = 2131296892;
  
  public static final int iv_empty_tips_placeholder = 2131296893;
  
  public static final int iv_expression = 2131296899;
  
  public static final int iv_extra = 2131296900;
  
  public static final int iv_female = 2131296902;
  
  /**
   * iv_female_check (2131296903) and iv_male_check (2131296985) are 82 apart, and iv_female
   * (2131296902) and iv_male (2131296984) are also 82 apart. Each pair lines up only because of
   * the current literals.
   */
  public static final int iv_female_check = 2131296903;
  
  public static final int iv_first_rank_user_image = 2131296908;
  
  public static final int iv_foreground = 2131296910;
  
  public static final int iv_frame = 2131296911;
  
  public static final int iv_gallery_takephoto_icon = 2131296917;
  
  public static final int iv_game_card_loading = 2131296918;
  
  public static final int iv_game_image = 2131296919;
  
  public static final int iv_game_open = 2131296920;
  
  public static final int iv_gender_arrow = 2131296921;
  
  public static final int iv_gif_powered_by_gpy = 2131296923;
  
  public static final int iv_gift = 2131296924;
  
  public static final int iv_gift_desc = 2131296925;
  
  public static final int iv_gift_icon = 2131296926;
  
  public static final int iv_gift_panel_close = 2131296927;
  
  public static final int iv_google_translate = 2131296928;
  
  public static final int iv_hand_to_click = 2131296929;
  
  public static final int iv_head_image = 2131296930;
  
  public static final int iv_head_image_null = 2131296931;
  
  public static final int iv_headimage_add = 2131296932;
  
  public static final int iv_headimage_complete = 2131296933;
  
  public static final int iv_headimage_illegal = 2131296934;
  
  public static final int iv_hobbies_arrow = 2131296935;
  
  public static final int iv_hobbies_category_icon = 2131296936;
  
  public static final int iv_home_avatar = 2131296937;
  
  public static final int iv_hot_icon = 2131296938;
  
  public static final int iv_icon = 2131296939;
  
  public static final int iv_icon_vip_tag = 2131296944;
  
  public static final int iv_illegal_state_tips = 2131296945;
  
  public static final int iv_image = 2131296946;
  
  public static final int iv_image_count = 2131296947;
  
  public static final int iv_image_left = 2131296948;
  
  public static final int iv_image_preview_placeholder = 2131296949;
  
  public static final int iv_image_right = 2131296950;
  
  public static final int iv_img_delete = 2131296952;
  
  public static final int iv_input_gift = 2131296953;
  
  public static final int iv_item = 2131296954;
  
  public static final int iv_item_charming_case = 2131296955;
  
  public static final int iv_item_chat_gift_icon = 2131296956;
  
  public static final int iv_item_chat_list_send_state = 2131296957;
  
  public static final int iv_item_dialog_feedback_check = 2131296958;
  
  public static final int iv_item_dialog_permission_icon = 2131296959;
  
  public static final int iv_item_gift_badge = 2131296960;
  
  public static final int iv_item_gift_icon = 2131296961;
  
  public static final int iv_item_gold_badge = 2131296962;
  
  public static final int iv_item_gold_icon = 2131296963;
  
  public static final int iv_item_like_mask = 2131296964;
  
  public static final int iv_item_menu_icon = 2131296965;
  
  public static final int iv_item_subscription_icon = 2131296966;
  
  public static final int iv_letter = 2131296968;
  
  public static final int iv_light = 2131296969;
  
  public static final int iv_like = 2131296970;
  
  public static final int iv_like_user_dislike = 2131296971;
  
  public static final int iv_like_user_like = 2131296972;
  
  /**
   * iv_loading (2131296973), pb_loading (2131297503), ll_loading (2131297276), rl_loading
   * (2131297639) and lottie_loading (2131297369) share a word but are five independent values, so
   * matching on the word inside a name picks out several identifiers at once.
   */
  public static final int iv_loading = 2131296973;
  
  public static final int iv_login_app_name = 2131296975;
  
  public static final int iv_login_bg_static = 2131296976;
  
  public static final int iv_lottie_female = 2131296977;
  
  public static final int iv_lottie_male = 2131296978;
  
  public static final int iv_mailbox = 2131296982;
  
  public static final int iv_mailbox_on = 2131296983;
  
  public static final int iv_male = 2131296984;
  
  public static final int iv_male_check = 2131296985;
  
  public static final int iv_match_empty_icon_tips = 2131296986;
  
  public static final int iv_match_item_question_image = 2131296987;
  
  public static final int iv_match_item_user_image = 2131296988;
  
  public static final int iv_match_like_number_none = 2131296989;
  
  /**
   * iv_mate_avatar (2131296990) and its three suffixed forms fill 2131296990–2131296993. The
   * matching iv_user_avatar forms fill 2131297131–2131297134 in the same suffix order, 141 higher
   * in each pair.
   */
  public static final int iv_mate_avatar = 2131296990;
  
  public static final int iv_mate_avatar_bottom_in_result = 2131296991;
  
  public static final int iv_mate_avatar_in_ready = 2131296992;
  
  public static final int iv_mate_avatar_top_in_result = 2131296993;
  
  public static final int iv_medal_bg = 2131296994;
  
  public static final int iv_menu = 2131296995;
  
  public static final int iv_menu_chat = 2131296996;
  
  public static final int iv_menu_discover = 2131296997;
  
  public static final int iv_menu_shoot = 2131296998;
  
  public static final int iv_menu_subscription_vip_sale = 2131296999;
  
  public static final int iv_menu_vip_icon = 2131297000;
  
  public static final int iv_message_voice_receive = 2131297001;
  
  public static final int iv_message_voice_send = 2131297002;
  
  public static final int iv_money_tree = 2131297005;
  
  public static final int iv_money_tree_title = 2131297006;
  
  public static final int iv_more = 2131297007;
  
  public static final int iv_new_message_red_point = 2131297011;
  
  public static final int iv_no_frame = 2131297013;
  
  public static final int iv_pencil = 2131297017;
  
  public static final int iv_photo = 2131297018;
  
  public static final int iv_photp_status = 2131297019;
  
  public static final int iv_pk_target_image = 2131297020;
  
  public static final int iv_pk_target_image_in_calculating = 2131297021;
  
  public static final int iv_placeholder_select_gender = 2131297022;
  
  public static final int iv_post_office = 2131297034;
  
  public static final int iv_post_office_bg = 2131297035;
  
  public static final int iv_post_office_label = 2131297036;
  
  public static final int iv_profile_bg = 2131297037;
  
  public static final int iv_profile_card = 2131297038;
  
  public static final int iv_profile_edit = 2131297039;
  
  public static final int iv_profile_gender = 2131297040;
  
  public static final int iv_profile_location_icon = 2131297041;
  
  public static final int iv_profile_photo = 2131297042;
  
  public static final int iv_profile_vip_icon = 2131297043;
  
  public static final int iv_promotion_picture = 2131297044;
  
  public static final int iv_promotion_picture_container = 2131297045;
  
  public static final int iv_radar = 2131297046;
  
  public static final int iv_radar_large = 2131297047;
  
  public static final int iv_rank = 2131297048;
  
  public static final int iv_recommend_user_1st = 2131297049;
  
  public static final int iv_recommend_user_2nd = 2131297050;
  
  public static final int iv_recommend_user_3rd = 2131297051;
  
  public static final int iv_record_and_keyboard = 2131297052;
  
  public static final int iv_red_point = 2131297053;
  
  public static final int iv_result_show = 2131297054;
  
  public static final int iv_right_bottom_send_gift = 2131297056;
  
  /**
   * iv_rule_help (2131297057) and iv_rules_help (2131297058) differ by one letter and one unit.
   * They are two fields, and swapping them still compiles.
   */
  public static final int iv_rule_help = 2131297057;
  
  public static final int iv_rules_help = 2131297058;
  
  /**
   * iv_rules_help_ring, iv_rules_help_swipe and iv_rules_help_wink are 2131297059 to 2131297061,
   * directly after iv_rules_help. Any prefix test on "iv_rules_help" would take in all four, and
   * also iv_rule_help would not match, since it lacks the 's'.
   */
  public static final int iv_rules_help_ring = 2131297059;
  
  public static final int iv_rules_help_swipe = 2131297060;
  
  public static final int iv_rules_help_wink = 2131297061;
  
  public static final int iv_second_rank_user_image = 2131297064;
  
  public static final int iv_selfie_contest = 2131297065;
  
  public static final int iv_send_fail = 2131297066;
  
  public static final int iv_shake_moble = 2131297069;
  
  /**
   * The six iv_dialog_ names fill 2131296875–2131296880 without a gap. Adding suffixes such as
   * _icon or _purchase_icon gives each one its own entry rather than a shared one.
   */
  public static final int iv_share = 2131297070;
  
  public static final int iv_share_copy_lnk = 2131297071;
  
  public static final int iv_share_facebook_message = 2131297072;
  
  public static final int iv_share_gold_description = 2131297073;
  
  public static final int iv_share_gold_invite_icon = 2131297074;
  
  public static final int iv_share_more = 2131297075;
  
  public static final int iv_share_profile = 2131297076;
  
  public static final int iv_share_whats_app = 2131297077;
  
  public static final int iv_sign_in_ok = 2131297079;
  
  public static final int iv_small_sign_in_icon = 2131297082;
  
  public static final int iv_soul_mate = 2131297083;
  
  public static final int iv_sticker_activities = 2131297090;
  
  public static final int iv_sticker_bg = 2131297091;
  
  public static final int iv_sticker_close = 2131297092;
  
  public static final int iv_sticker_guide = 2131297093;
  
  public static final int iv_sticker_thumbnail = 2131297098;
  
  public static final int iv_super_like = 2131297100;
  
  public static final int iv_swipe_gold_coin = 2131297101;
  
  public static final int iv_system_message = 2131297102;
  
  public static final int iv_tag_icon = 2131297103;
  
  public static final int iv_task_center_back = 2131297105;
  
  public static final int iv_task_center_help_container = 2131297106;
  
  public static final int iv_task_center_list_bg = 2131297107;
  
  public static final int iv_third_rank_user_image = 2131297108;
  
  public static final int iv_tips_dialog_close = 2131297110;
  
  public static final int iv_tips_dialog_icon = 2131297111;
  
  public static final int iv_title = 2131297112;
  
  public static final int iv_title_animation = 2131297113;
  
  /**
   * iv_title_bar_left (2131297114) and iv_title_bar_right (2131297115) are adjacent, but the next
   * three names, right_container, share and sub_right (2131297116–2131297118), sort after them. A
   * name such as sub_right is therefore not placed next to right.
   */
  public static final int iv_title_bar_left = 2131297114;
  
  public static final int iv_title_bar_right = 2131297115;
  
  public static final int iv_title_bar_right_container = 2131297116;
  
  public static final int iv_title_bar_share = 2131297117;
  
  public static final int iv_title_bar_sub_right = 2131297118;
  
  public static final int iv_title_bg = 2131297119;
  
  public static final int iv_title_poster = 2131297120;
  
  public static final int iv_title_switch_games = 2131297121;
  
  public static final int iv_title_switch_swipe = 2131297122;
  
  public static final int iv_toast_gold_jump = 2131297123;
  
  public static final int iv_top_no_data = 2131297124;
  
  public static final int iv_topbar_left = 2131297125;
  
  /**
   * iv_translate_loading (2131297126) and iv_translate_loadong (2131297127) are separate fields
   * one apart. Replacing one with the other in a caller changes which identifier it passes, and
   * the compiler reports nothing.
   */
  public static final int iv_translate_loading = 2131297126;
  
  public static final int iv_translate_loadong = 2131297127;
  
  public static final int iv_unsign_in = 2131297128;
  
  public static final int iv_upload = 2131297129;
  
  public static final int iv_upload_img = 2131297130;
  
  public static final int iv_user_avatar = 2131297131;
  
  public static final int iv_user_avatar_bottom_in_result = 2131297132;
  
  public static final int iv_user_avatar_in_ready = 2131297133;
  
  public static final int iv_user_avatar_top_in_result = 2131297134;
  
  public static final int iv_user_card_vip_tag = 2131297135;
  
  public static final int iv_user_icon = 2131297136;
  
  public static final int iv_user_image = 2131297137;
  
  public static final int iv_user_image_in_calculating = 2131297138;
  
  public static final int iv_user_info_age = 2131297139;
  
  public static final int iv_user_info_background = 2131297140;
  
  public static final int iv_user_info_gender = 2131297141;
  
  public static final int iv_user_location = 2131297142;
  
  public static final int iv_user_name_refresh = 2131297143;
  
  public static final int iv_user_sex = 2131297144;
  
  public static final int iv_vip_badge = 2131297147;
  
  public static final int iv_vip_icon = 2131297148;
  
  public static final int iv_vip_tag_in_like_list = 2131297149;
  
  public static final int iv_voice_call = 2131297151;
  
  public static final int iv_vs_icon = 2131297152;
  
  public static final int labeled = 2131297157;
  
  public static final int large = 2131297158;
  
  public static final int largeLabel = 2131297159;
  
  public static final int layout_activity_gallery = 2131297161;
  
  public static final int layout_age_container = 2131297164;
  
  public static final int layout_avatar_container = 2131297165;
  
  public static final int layout_bottom_del_gallery = 2131297167;
  
  public static final int layout_browse_bottom = 2131297168;
  
  public static final int layout_content_gallery = 2131297169;
  
  public static final int layout_dna_recommend = 2131297171;
  
  public static final int layout_gender_container = 2131297172;
  
  public static final int layout_gift_placeholder = 2131297173;
  
  public static final int layout_guidance = 2131297174;
  
  public static final int layout_input_container = 2131297175;
  
  public static final int layout_join_competition = 2131297176;
  
  public static final int layout_login_facebook = 2131297177;
  
  public static final int layout_login_google = 2131297178;
  
  public static final int layout_match_hide_card = 2131297179;
  
  public static final int layout_match_item_gift = 2131297180;
  
  public static final int layout_match_item_question = 2131297181;
  
  public static final int layout_match_item_user = 2131297182;
  
  public static final int layout_menu_vip_tips_shimmer = 2131297184;
  
  public static final int layout_multiphotolayout = 2131297185;
  
  public static final int layout_profile_empty = 2131297187;
  
  public static final int layout_recommend_entry = 2131297188;
  
  public static final int layout_swipe_recommend = 2131297192;
  
  public static final int layout_title_bar = 2131297193;
  
  public static final int layout_top_bar = 2131297194;
  
  public static final int layout_user_name = 2131297195;
  
  public static final int layout_video = 2131297196;
  
  public static final int left = 2131297197;
  
  public static final int light = 2131297200;
  
  public static final int like_item_view = 2131297204;
  
  /**
   * line1 (2131297205), line1_up (206), line2_up (207), line3 (208), line3_up (209), line4_up
   * (210) and line5_up (211) form one run with no line2. line3 − line1 is therefore 3, not 2.
   */
  public static final int line1 = 2131297205;
  
  public static final int line1_up = 2131297206;
  
  public static final int line2_up = 2131297207;
  
  public static final int line3 = 2131297208;
  
  public static final int line3_up = 2131297209;
  
  public static final int line4_up = 2131297210;
  
  public static final int line5_up = 2131297211;
  
  public static final int listMode = 2131297213;
  
  public static final int list_item = 2131297214;
  
  public static final int ll_action_guidance = 2131297217;
  
  public static final int ll_alert_dialog_permission = 2131297219;
  
  public static final int ll_avatar_modify_alert = 2131297220;
  
  public static final int ll_bottom_button_list = 2131297225;
  
  public static final int ll_bottom_menu = 2131297226;
  
  public static final int ll_bundled_account_to_facebook = 2131297227;
  
  public static final int ll_camera = 2131297228;
  
  public static final int ll_chat_entry = 2131297229;
  
  public static final int ll_close = 2131297230;
  
  public static final int ll_count_down = 2131297232;
  
  public static final int ll_cover = 2131297234;
  
  public static final int ll_cover_illegal_pic = 2131297235;
  
  /**
   * The ll_dialog_cancel_match_reason_ names 1–4 (2131297237–2131297240) and the
   * sc_dialog_cancel_match_checkbox_ names 1–4 (2131297754–2131297757) are both gap-free. Each
   * reason therefore sits exactly 517 below its checkbox, but only for these literals.
   */
  public static final int ll_dialog_cancel_match_reason_1 = 2131297237;
  
  public static final int ll_dialog_cancel_match_reason_2 = 2131297238;
  
  public static final int ll_dialog_cancel_match_reason_3 = 2131297239;
  
  public static final int ll_dialog_cancel_match_reason_4 = 2131297240;
  
  public static final int ll_dialog_feedback_container = 2131297241;
  
  public static final int ll_dialog_purchase_sales = 2131297242;
  
  public static final int ll_discover_entry = 2131297243;
  
  public static final int ll_emotion_group_container = 2131297245;
  
  public static final int ll_empty = 2131297246;
  
  public static final int ll_feedback_upload_file = 2131297248;
  
  public static final int ll_filter_layout = 2131297250;
  
  public static final int ll_five_star = 2131297251;
  
  public static final int ll_game_button_container = 2131297252;
  
  public static final int ll_game_coming_soon = 2131297253;
  
  public static final int ll_gender_and_age = 2131297254;
  
  public static final int ll_gif_load_failed = 2131297255;
  
  public static final int ll_gif_placeholder_download = 2131297256;
  
  public static final int ll_gif_placeholder_error = 2131297257;
  
  public static final int ll_gif_placeholder_loading = 2131297258;
  
  public static final int ll_gift_item_container = 2131297259;
  
  public static final int ll_gift_panel = 2131297260;
  
  public static final int ll_gift_panel_indicator = 2131297261;
  
  public static final int ll_gold_container = 2131297262;
  
  public static final int ll_gold_entrance = 2131297263;
  
  public static final int ll_gold_entrance_in_main_title = 2131297264;
  
  public static final int ll_gold_tips = 2131297265;
  
  public static final int ll_guidance_how_to_use = 2131297266;
  
  public static final int ll_hot_key = 2131297268;
  
  public static final int ll_image = 2131297269;
  
  public static final int ll_item_chat_gift_container = 2131297270;
  
  public static final int ll_item_msg_content = 2131297271;
  
  public static final int ll_item_price_rectangle = 2131297272;
  
  public static final int ll_label = 2131297273;
  
  public static final int ll_like_header_rewind = 2131297274;
  
  public static final int ll_like_user_pay_mask = 2131297275;
  
  public static final int ll_loading = 2131297276;
  
  public static final int ll_login_facebook = 2131297277;
  
  public static final int ll_login_google = 2131297278;
  
  public static final int ll_match_setting_switch = 2131297281;
  
  /**
   * ll_menu (2131297282) is followed directly by the six ll_menu_ names up to
   * ll_menu_switch_account (2131297288). ll_menu_subscription_vip_tips (2131297287) and
   * fl_menu_subscription_get_vip (2131296689) are different identifiers in different prefix
   * groups.
   */
  public static final int ll_menu = 2131297282;
  
  public static final int ll_menu_bundled_account = 2131297283;
  
  public static final int ll_menu_help = 2131297284;
  
  public static final int ll_menu_invite = 2131297285;
  
  public static final int ll_menu_setting = 2131297286;
  
  public static final int ll_menu_subscription_vip_tips = 2131297287;
  
  public static final int ll_menu_switch_account = 2131297288;
  
  public static final int ll_message_voice_container = 2131297289;
  
  public static final int ll_money_tree_score = 2131297291;
  
  public static final int ll_network_error = 2131297292;
  
  public static final int ll_page_link = 2131297293;
  
  public static final int ll_photos = 2131297295;
  
  public static final int ll_picker = 2131297296;
  
  public static final int ll_post_office_tips = 2131297300;
  
  /**
   * The ll_profile_ names run from 2131297301 to 2131297313 without a gap. ll_profile_education
   * (2131297303) and ll_profile_educations (2131297304) differ only by a final 's', so a
   * singular–plural mix-up silently targets the neighbouring identifier.
   */
  public static final int ll_profile_basic_info = 2131297301;
  
  public static final int ll_profile_charm = 2131297302;
  
  public static final int ll_profile_education = 2131297303;
  
  public static final int ll_profile_educations = 2131297304;
  
  public static final int ll_profile_hometown = 2131297305;
  
  public static final int ll_profile_job = 2131297306;
  
  public static final int ll_profile_liked_num = 2131297307;
  
  public static final int ll_profile_location = 2131297308;
  
  public static final int ll_profile_name = 2131297309;
  
  public static final int ll_profile_name_container = 2131297310;
  
  public static final int ll_profile_user_info = 2131297311;
  
  public static final int ll_profile_user_name = 2131297312;
  
  public static final int ll_profile_work = 2131297313;
  
  public static final int ll_rank_empty = 2131297316;
  
  public static final int ll_recommend_entry = 2131297317;
  
  public static final int ll_recommend_tips = 2131297318;
  
  public static final int ll_result_btn = 2131297319;
  
  public static final int ll_result_container = 2131297320;
  
  public static final int ll_result_pk_text = 2131297321;
  
  public static final int ll_retry_refresh = 2131297322;
  
  public static final int ll_right_btns = 2131297323;
  
  public static final int ll_right_system_info = 2131297324;
  
  public static final int ll_root_layout = 2131297327;
  
  public static final int ll_setting_menu_feedback = 2131297328;
  
  public static final int ll_shake_count_down = 2131297329;
  
  public static final int ll_share_action = 2131297330;
  
  public static final int ll_share_gold_invite = 2131297331;
  
  public static final int ll_share_view = 2131297332;
  
  public static final int ll_stat_period = 2131297336;
  
  public static final int ll_subscribe_top_bg = 2131297338;
  
  public static final int ll_subscribe_top_bg_container = 2131297339;
  
  public static final int ll_task_center_check_in = 2131297340;
  
  public static final int ll_task_center_gold_coin_number = 2131297341;
  
  public static final int ll_task_center_help_container = 2131297342;
  
  public static final int ll_task_center_invite = 2131297343;
  
  public static final int ll_tips_dialog_image = 2131297344;
  
  public static final int ll_title_bar = 2131297345;
  
  public static final int ll_top_bar = 2131297346;
  
  public static final int ll_top_rank = 2131297349;
  
  public static final int ll_user_gallery = 2131297350;
  
  public static final int ll_user_info = 2131297351;
  
  public static final int ll_user_list_root = 2131297352;
  
  public static final int ll_user_name = 2131297353;
  
  public static final int ll_user_rank = 2131297354;
  
  public static final int ll_voice_call = 2131297357;
  
  public static final int ll_voice_call_operation = 2131297358;
  
  public static final int ll_who_like_me = 2131297359;
  
  public static final int loadMoreLayout = 2131297360;
  
  public static final int loadMoreText = 2131297361;
  
  public static final int loading_image = 2131297362;
  
  public static final int loading_time_progressbar = 2131297363;
  
  /**
   * The eleven lottie_ names fill 2131297364–2131297374 without a gap. lottie_like (2131297367)
   * and lottie_like_in_list (2131297368) are adjacent but distinct.
   */
  public static final int lottie_calculate_point_beat = 2131297364;
  
  public static final int lottie_gold_coin_fell = 2131297365;
  
  public static final int lottie_layer_name = 2131297366;
  
  public static final int lottie_like = 2131297367;
  
  public static final int lottie_like_in_list = 2131297368;
  
  public static final int lottie_loading = 2131297369;
  
  public static final int lottie_money = 2131297370;
  
  public static final int lottie_money_tree = 2131297371;
  
  public static final int lottie_scanning = 2131297372;
  
  public static final int lottie_view_swipe_guide = 2131297373;
  
  public static final int lottie_wing = 2131297374;
  
  public static final int lv_help_info = 2131297377;
  
  public static final int lv_sticker = 2131297378;
  
  public static final int lv_task_center_list = 2131297379;
  
  public static final int masked = 2131297387;
  
  public static final int media_actions = 2131297388;
  
  public static final int message = 2131297395;
  
  public static final int messenger_send_button = 2131297396;
  
  public static final int middle = 2131297397;
  
  public static final int min = 2131297398;
  
  public static final int mini = 2131297399;
  
  /**
   * miv_match_item_0, _1 and _2 are 2131297401–2131297403, so index i maps to 2131297401 + i for i
   * from 0 to 2. i = 3 gives 2131297404, which is mobpower_ad_choice, so the arithmetic must never
   * run past the last index.
   */
  public static final int miv_match_item_0 = 2131297401;
  
  public static final int miv_match_item_1 = 2131297402;
  
  public static final int miv_match_item_2 = 2131297403;
  
  /**
   * The mobpower_ names cover 2131297404 through 2131297426, twenty-three values with no gap. They
   * begin one above miv_match_item_2, so a range test must use both ends exactly, or it takes in a
   * neighbour.
   */
  public static final int mobpower_ad_choice = 2131297404;
  
  public static final int mobpower_app_banner = 2131297405;
  
  public static final int mobpower_app_desc = 2131297406;
  
  public static final int mobpower_app_icon = 2131297407;
  
  public static final int mobpower_app_name = 2131297408;
  
  public static final int mobpower_app_rating = 2131297409;
  
  public static final int mobpower_bottom_view = 2131297410;
  
  public static final int mobpower_content = 2131297411;
  
  public static final int mobpower_content_view = 2131297412;
  
  public static final int mobpower_download = 2131297413;
  
  public static final int mobpower_icon_close = 2131297414;
  
  public static final int mobpower_land_top_view = 2131297415;
  
  public static final int mobpower_loading_view = 2131297416;
  
  public static final int mobpower_policy_agree_view = 2131297417;
  
  public static final int mobpower_policy_check_box = 2131297418;
  
  public static final int mobpower_policy_check_text = 2131297419;
  
  public static final int mobpower_policy_check_view = 2131297420;
  
  public static final int mobpower_policy_close_view = 2131297421;
  
  public static final int mobpower_policy_content_view = 2131297422;
  
  public static final int mobpower_policy_loading_view = 2131297423;
  
  public static final int mobpower_policy_reject_view = 2131297424;
  
  public static final int mobpower_policy_webview = 2131297425;
  
  public static final int mobpower_webview_bg = 2131297426;
  
  /**
   * month is 2131297428 and mtrl_child_content_container is 2131297443, a gap of 15 with no field
   * in between. month and day (2131296494), hour (2131296759), second (2131297812) and year
   * (2131298603) follow spelling, not the size of the time unit.
   */
  public static final int month = 2131297428;
  
  public static final int mtrl_child_content_container = 2131297443;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297444;
  
  public static final int multiply = 2131297445;
  
  public static final int mv_match_view = 2131297446;
  
  public static final int navigation_header_container = 2131297455;
  
  public static final int never = 2131297456;
  
  public static final int never_display = 2131297457;
  
  public static final int none = 2131297458;
  
  public static final int normal = 2131297459;
  
  public static final int notification_background = 2131297460;
  
  public static final int notification_main_column = 2131297461;
  
  public static final int notification_main_column_container = 2131297462;
  
  public static final int null_data_image = 2131297463;
  
  public static final int null_data_rl = 2131297464;
  
  /**
   * off (2131297467) and on (2131297468) are adjacent, with off first because 'f' (102) is below
   * 'n' (110). The lower value therefore does not mean a "false" state; only the name carries that
   * meaning.
   */
  public static final int off = 2131297467;
  
  public static final int on = 2131297468;
  
  public static final int onTouch = 2131297469;
  
  public static final int online_state = 2131297470;
  
  public static final int open_graph = 2131297471;
  
  public static final int outline = 2131297475;
  
  public static final int outmost_container = 2131297476;
  
  public static final int packed = 2131297477;
  
  public static final int page = 2131297478;
  
  public static final int pager_img = 2131297479;
  
  public static final int parallax = 2131297488;
  
  public static final int parent = 2131297489;
  
  public static final int parentPanel = 2131297490;
  
  public static final int parent_matrix = 2131297491;
  
  /**
   * pb_cute (2131297499) and pb_fashionable (2131297501) leave 2131297500 without a field. A
   * binary search for 2131297500 ends between them and must report that nothing matched. Also,
   * tv_cute − pb_cute = 531 but tv_fashionable − pb_fashionable = 572, so no fixed offset pairs
   * the pb_ and tv_ names.
   */
  public static final int pb_cute = 2131297499;
  
  public static final int pb_fashionable = 2131297501;
  
  public static final int pb_item_loading = 2131297502;
  
  public static final int pb_loading = 2131297503;
  
  public static final int pb_loading_tips = 2131297504;
  
  public static final int pb_mate_score = 2131297505;
  
  public static final int pb_popular = 2131297506;
  
  public static final int pb_score_template = 2131297507;
  
  public static final int pb_self_score = 2131297508;
  
  public static final int pb_sexy = 2131297509;
  
  public static final int percent = 2131297510;
  
  public static final int photoview = 2131297511;
  
  public static final int pin = 2131297512;
  
  public static final int position = 2131297513;
  
  public static final int progress_bar = 2131297515;
  
  public static final int progress_circular = 2131297516;
  
  public static final int progress_horizontal = 2131297519;
  
  public static final int progress_shake_money_tree = 2131297521;
  
  public static final int progress_view_chat_list = 2131297522;
  
  public static final int radio = 2131297533;
  
  /**
   * rc_photo_list (2131297537), rcv_avatar (2131297538) and rv_photos (2131297736) have similar
   * prefixes but separate values. Prefixes here are just text, so they cannot be used to pick a
   * group by type.
   */
  public static final int rc_photo_list = 2131297537;
  
  public static final int rcv_avatar = 2131297538;
  
  public static final int rcv_case_show = 2131297539;
  
  public static final int rcv_charm_list = 2131297540;
  
  public static final int rcv_friend_list = 2131297541;
  
  public static final int rcv_friend_list_send_to = 2131297542;
  
  public static final int rcv_game_image_in_chat = 2131297543;
  
  public static final int rcv_game_list_small = 2131297544;
  
  public static final int rcv_gift_list = 2131297545;
  
  public static final int rcv_gold_bag_list = 2131297546;
  
  public static final int rcv_like_list = 2131297547;
  
  public static final int rcv_popup = 2131297549;
  
  public static final int rcv_rank_list = 2131297550;
  
  public static final int recycler_view = 2131297555;
  
  public static final int restart = 2131297560;
  
  public static final int reverse = 2131297562;
  
  public static final int right = 2131297563;
  
  public static final int right_icon = 2131297565;
  
  public static final int right_side = 2131297566;
  
  public static final int riv_image_user_icon = 2131297569;
  
  public static final int riv_image_user_photo = 2131297570;
  
  public static final int riv_user_image = 2131297575;
  
  public static final int rl_123_page = 2131297576;
  
  public static final int rl_activity_post_office = 2131297577;
  
  public static final int rl_activity_ring = 2131297578;
  
  public static final int rl_activity_wink = 2131297579;
  
  public static final int rl_avatar = 2131297581;
  
  public static final int rl_back_to_top = 2131297582;
  
  public static final int rl_background_animation = 2131297583;
  
  public static final int rl_background_no_data = 2131297584;
  
  public static final int rl_background_no_user = 2131297585;
  
  public static final int rl_banner_container = 2131297586;
  
  public static final int rl_both = 2131297587;
  
  public static final int rl_bottom = 2131297588;
  
  public static final int rl_bottom_menu = 2131297591;
  
  public static final int rl_bottom_more_menu = 2131297592;
  
  public static final int rl_btn_layout = 2131297594;
  
  public static final int rl_calculating = 2131297595;
  
  public static final int rl_camera = 2131297596;
  
  public static final int rl_cancel = 2131297597;
  
  public static final int rl_change_pk_target = 2131297598;
  
  public static final int rl_chat_hot_key = 2131297599;
  
  public static final int rl_competitor_avatar = 2131297601;
  
  public static final int rl_create_new_tag = 2131297604;
  
  public static final int rl_edit_letter = 2131297607;
  
  public static final int rl_edit_letter_outside = 2131297608;
  
  public static final int rl_emotion_keyboard_input_container = 2131297609;
  
  public static final int rl_expression_view = 2131297612;
  
  public static final int rl_extralayout = 2131297613;
  
  public static final int rl_female = 2131297615;
  
  public static final int rl_finding = 2131297616;
  
  public static final int rl_first_rank = 2131297617;
  
  public static final int rl_friend_info = 2131297618;
  
  public static final int rl_gender_container = 2131297619;
  
  public static final int rl_gif_tab = 2131297620;
  
  public static final int rl_gift_panel_root = 2131297621;
  
  public static final int rl_gift_received = 2131297622;
  
  public static final int rl_gold_bag_banner = 2131297623;
  
  public static final int rl_goto_rank_list = 2131297624;
  
  public static final int rl_hobbies_container = 2131297625;
  
  public static final int rl_image = 2131297626;
  
  public static final int rl_item = 2131297627;
  
  public static final int rl_item_chat_list_old = 2131297628;
  
  public static final int rl_layout_go_to_camera = 2131297629;
  
  public static final int rl_letter = 2131297630;
  
  public static final int rl_letter_approved = 2131297631;
  
  public static final int rl_letter_content = 2131297632;
  
  public static final int rl_like_list_container = 2131297633;
  
  /**
   * rl_line1 to rl_line5 fill 2131297634–2131297638, so rl_line(n) = 2131297633 + n for n from 1
   * to 5. 2131297633 itself is rl_like_list_container, so n = 0 gives an unrelated identifier.
   */
  public static final int rl_line1 = 2131297634;
  
  public static final int rl_line2 = 2131297635;
  
  public static final int rl_line3 = 2131297636;
  
  public static final int rl_line4 = 2131297637;
  
  public static final int rl_line5 = 2131297638;
  
  public static final int rl_loading = 2131297639;
  
  public static final int rl_male = 2131297642;
  
  public static final int rl_matching_view = 2131297644;
  
  public static final int rl_message_and_phone = 2131297646;
  
  public static final int rl_money_tree_result = 2131297647;
  
  public static final int rl_month_rank = 2131297648;
  
  public static final int rl_multi_btn_layout = 2131297649;
  
  public static final int rl_no_data = 2131297650;
  
  public static final int rl_one_month_vip = 2131297651;
  
  public static final int rl_photo = 2131297652;
  
  public static final int rl_photo_warning = 2131297653;
  
  public static final int rl_profile = 2131297660;
  
  public static final int rl_profile_container = 2131297661;
  
  public static final int rl_profile_edit_birthday = 2131297662;
  
  public static final int rl_profile_gallery = 2131297663;
  
  public static final int rl_profile_photo_placeholder = 2131297664;
  
  public static final int rl_profile_picker = 2131297665;
  
  public static final int rl_progress = 2131297666;
  
  public static final int rl_public = 2131297667;
  
  public static final int rl_rate_page = 2131297669;
  
  public static final int rl_ready_for_play = 2131297670;
  
  public static final int rl_receive_message = 2131297671;
  
  public static final int rl_result_content = 2131297672;
  
  public static final int rl_result_pk_face_detail = 2131297673;
  
  public static final int rl_root_container = 2131297674;
  
  public static final int rl_second_rank = 2131297676;
  
  public static final int rl_select = 2131297678;
  
  public static final int rl_selfie_contest = 2131297679;
  
  public static final int rl_send_or_image = 2131297680;
  
  public static final int rl_setting_gender = 2131297681;
  
  public static final int rl_setting_message_entry = 2131297682;
  
  public static final int rl_share_element_container = 2131297683;
  
  /**
   * rl_sign_1_day through rl_sign_7_day are 2131297684 to 2131297690, which gives 2131297683 + n
   * for day n. n = 0 yields rl_share_element_container (2131297683) and n = 8 yields
   * rl_six_month_vip (2131297691), so n must stay within 1 to 7.
   */
  public static final int rl_sign_1_day = 2131297684;
  
  public static final int rl_sign_2_day = 2131297685;
  
  public static final int rl_sign_3_day = 2131297686;
  
  public static final int rl_sign_4_day = 2131297687;
  
  public static final int rl_sign_5_day = 2131297688;
  
  public static final int rl_sign_6_day = 2131297689;
  
  public static final int rl_sign_7_day = 2131297690;
  
  public static final int rl_six_month_vip = 2131297691;
  
  public static final int rl_social_dialog_sticker_pk = 2131297692;
  
  public static final int rl_social_dialog_sticker_swipe = 2131297693;
  
  public static final int rl_star = 2131297694;
  
  public static final int rl_suitability = 2131297699;
  
  public static final int rl_swipe_user_recommend = 2131297700;
  
  public static final int rl_switch_container = 2131297701;
  
  public static final int rl_target_info = 2131297702;
  
  public static final int rl_target_info_in_calculating = 2131297703;
  
  public static final int rl_third_rank = 2131297704;
  
  public static final int rl_title_bar = 2131297705;
  
  public static final int rl_title_in_swipe = 2131297706;
  
  public static final int rl_today_rank = 2131297707;
  
  public static final int rl_top = 2131297708;
  
  public static final int rl_top_layout_gallery = 2131297709;
  
  public static final int rl_top_layout_gallery_child = 2131297710;
  
  public static final int rl_top_title = 2131297712;
  
  public static final int rl_unread_msg = 2131297713;
  
  public static final int rl_user_info = 2131297714;
  
  public static final int rl_user_info_card = 2131297715;
  
  public static final int rl_user_info_in_calculating = 2131297716;
  
  public static final int rl_vip_subscription = 2131297718;
  
  public static final int rl_voice_call = 2131297719;
  
  /**
   * rl_week_rank (2131297720) and rl_week_star_rank (2131297721) are adjacent, as are tv_week_rank
   * and tv_week_star_rank (2131298440/441) and view_week_rank and view_week_star_rank
   * (2131298567/568). Inserting "star" moves one value up in all three groups.
   */
  public static final int rl_week_rank = 2131297720;
  
  public static final int rl_week_star_rank = 2131297721;
  
  public static final int rl_work_container = 2131297722;
  
  public static final int rl_write_letter = 2131297723;
  
  public static final int rlv_chat_list = 2131297724;
  
  public static final int rlv_compare_list = 2131297725;
  
  public static final int root_clickable_view = 2131297727;
  
  public static final int rv_hobbies_list = 2131297730;
  
  public static final int rv_hot_key = 2131297731;
  
  public static final int rv_interests_list = 2131297732;
  
  public static final int rv_message_list = 2131297733;
  
  public static final int rv_photos = 2131297736;
  
  public static final int rv_select_list = 2131297738;
  
  public static final int rv_topbar = 2131297740;
  
  public static final int save_image_matrix = 2131297741;
  
  public static final int save_non_transition_alpha = 2131297742;
  
  public static final int save_scale_type = 2131297743;
  
  public static final int sb_distance_seekbar = 2131297747;
  
  public static final int sb_subscribe_banner = 2131297749;
  
  public static final int sc_container = 2131297752;
  
  public static final int sc_dialog_cancel = 2131297753;
  
  /**
   * sc_dialog_cancel_match_checkbox_1 is 2131297754, one above sc_dialog_cancel (2131297753). The
   * four checkboxes push sc_dialog_confirm to 2131297758, which is 517 above the matching
   * ll_dialog_cancel_match_reason_ fields.
   */
  public static final int sc_dialog_cancel_match_checkbox_1 = 2131297754;
  
  public static final int sc_dialog_cancel_match_checkbox_2 = 2131297755;
  
  public static final int sc_dialog_cancel_match_checkbox_3 = 2131297756;
  
  public static final int sc_dialog_cancel_match_checkbox_4 = 2131297757;
  
  public static final int sc_dialog_confirm = 2131297758;
  
  public static final int sc_dialog_dating_user_name = 2131297759;
  
  public static final int sc_dialog_option_container = 2131297760;
  
  public static final int sc_fl_swipe_super_like = 2131297761;
  
  public static final int sc_glide_tag = 2131297762;
  
  public static final int sc_iv_dating_chat_dislike = 2131297763;
  
  public static final int sc_iv_dating_chat_like = 2131297764;
  
  public static final int sc_iv_dating_dialog_close = 2131297765;
  
  public static final int sc_iv_dating_dialog_join = 2131297766;
  
  public static final int sc_iv_dating_dialog_rules = 2131297767;
  
  public static final int sc_iv_game_background = 2131297768;
  
  public static final int sc_iv_rewind_tips_avatar = 2131297769;
  
  public static final int sc_iv_rewind_tips_btn = 2131297770;
  
  public static final int sc_iv_rewind_tips_icon = 2131297771;
  
  /**
   * sc_iv_swipe_dislike, like, rewind and super_like fill 2131297772–2131297775.
   * sc_fl_swipe_super_like (2131297761) shares its suffix with the last of them but is 14 lower.
   */
  public static final int sc_iv_swipe_dislike = 2131297772;
  
  public static final int sc_iv_swipe_like = 2131297773;
  
  public static final int sc_iv_swipe_rewind = 2131297774;
  
  public static final int sc_iv_swipe_super_like = 2131297775;
  
  public static final int sc_ll_bottom_btn = 2131297776;
  
  public static final int sc_ll_dating_wink_indicator_container = 2131297777;
  
  public static final int sc_ll_local_setting = 2131297778;
  
  public static final int sc_riv_dating_match_friend = 2131297779;
  
  public static final int sc_riv_dating_match_my = 2131297780;
  
  public static final int sc_rl_dating_chat_action_bar = 2131297781;
  
  public static final int sc_rl_dating_match_image = 2131297782;
  
  public static final int sc_switch_common_auto_load_image = 2131297783;
  
  public static final int sc_switch_notify_center = 2131297784;
  
  public static final int sc_switch_notify_vibrate = 2131297785;
  
  public static final int sc_tv_dating_chat_time_remaining = 2131297786;
  
  public static final int sc_tv_dating_list_time_remainder = 2131297787;
  
  public static final int sc_tv_game_des = 2131297788;
  
  public static final int sc_tv_game_des_unit = 2131297789;
  
  public static final int sc_tv_game_name = 2131297790;
  
  public static final int sc_tv_setting_login_btn = 2131297791;
  
  public static final int screen = 2131297793;
  
  public static final int scrollIndicatorDown = 2131297795;
  
  public static final int scrollIndicatorUp = 2131297796;
  
  public static final int scrollView = 2131297797;
  
  public static final int scrollable = 2131297798;
  
  public static final int scv_banner = 2131297801;
  
  /**
   * The ten search_ names fill 2131297802 through 2131297811 without a gap. The next field, second
   * (2131297812), directly follows, so an upper bound one too high takes in a different
   * identifier.
   */
  public static final int search_badge = 2131297802;
  
  public static final int search_bar = 2131297803;
  
  public static final int search_button = 2131297804;
  
  public static final int search_close_btn = 2131297805;
  
  public static final int search_edit_frame = 2131297806;
  
  public static final int search_go_btn = 2131297807;
  
  public static final int search_mag_icon = 2131297808;
  
  public static final int search_plate = 2131297809;
  
  public static final int search_src_text = 2131297810;
  
  public static final int search_voice_btn = 2131297811;
  
  public static final int second = 2131297812;
  
  public static final int select_dialog_listview = 2131297815;
  
  public static final int selected = 2131297817;
  
  public static final int setting_web = 2131297819;
  
  public static final int shimmer_recommend_user_1st = 2131297824;
  
  public static final int shimmer_recommend_user_2nd = 2131297825;
  
  public static final int shimmer_recommend_user_3rd = 2131297826;
  
  public static final int shortcut = 2131297827;
  
  public static final int showCustom = 2131297828;
  
  public static final int showHome = 2131297829;
  
  public static final int showTitle = 2131297830;
  
  public static final int small = 2131297832;
  
  public static final int smallLabel = 2131297833;
  
  public static final int snackbar_action = 2131297834;
  
  public static final int snackbar_text = 2131297835;
  
  public static final int space_center_line = 2131297839;
  
  public static final int space_center_line_ring = 2131297840;
  
  public static final int spacer = 2131297841;
  
  public static final int spl_subscribe_price = 2131297842;
  
  public static final int split_action_bar = 2131297843;
  
  public static final int spread = 2131297844;
  
  public static final int spread_inside = 2131297845;
  
  public static final int spv_age_picker = 2131297846;
  
  /**
   * src_atop, src_in and src_over are 2131297847–2131297849 in spelling order. The values do not
   * mean anything about how the three relate; they are only distinct identifiers.
   */
  public static final int src_atop = 2131297847;
  
  public static final int src_in = 2131297848;
  
  public static final int src_over = 2131297849;
  
  public static final int srl_message_list = 2131297850;
  
  public static final int standard = 2131297855;
  
  /**
   * star1 to star5 are 2131297856–2131297860, so star(n) = 2131297855 + n for n from 1 to 5. n = 0
   * gives 2131297855, which is standard, and n = 6 gives start (2131297861), so the index must
   * stay in 1–5.
   */
  public static final int star1 = 2131297856;
  
  public static final int star2 = 2131297857;
  
  public static final int star3 = 2131297858;
  
  public static final int star4 = 2131297859;
  
  public static final int star5 = 2131297860;
  
  public static final int start = 2131297861;
  
  public static final int status_bar_latest_event_content = 2131297863;
  
  public static final int sticky_nav_layout = 2131297868;
  
  public static final int stretch = 2131297869;
  
  public static final int submenuarrow = 2131297870;
  
  public static final int submit_area = 2131297871;
  
  public static final int sv_container = 2131297880;
  
  public static final int sv_feedback_container = 2131297881;
  
  public static final int sv_gift_content = 2131297882;
  
  public static final int sv_scroll = 2131297883;
  
  /**
   * sw_new_match through sw_visible_match fill 2131297884–2131297888. swipeRefreshLayout
   * (2131297890) and switch_privacy (2131297891) come later, and no field holds 2131297889.
   */
  public static final int sw_new_match = 2131297884;
  
  public static final int sw_new_message = 2131297885;
  
  public static final int sw_setting_not_recommended = 2131297886;
  
  public static final int sw_title_toggle = 2131297887;
  
  public static final int sw_visible_match = 2131297888;
  
  public static final int swipeRefreshLayout = 2131297890;
  
  public static final int switch_privacy = 2131297891;
  
  public static final int tabMode = 2131297892;
  
  public static final int table_view = 2131297893;
  
  /**
   * tag_position is 2131297900 and tag_transition_group is 2131297902; no field holds 2131297901.
   * The two tag_unhandled_ names that follow are adjacent (2131297903/904).
   */
  public static final int tag_position = 2131297900;
  
  public static final int tag_transition_group = 2131297902;
  
  public static final int tag_unhandled_key_event_manager = 2131297903;
  
  public static final int tag_unhandled_key_listeners = 2131297904;
  
  public static final int text = 2131297907;
  
  public static final int text2 = 2131297908;
  
  public static final int textSpacerNoButtons = 2131297909;
  
  public static final int textSpacerNoTitle = 2131297910;
  
  /**
   * text_input_password_toggle (2131297912) sorts before textinput_counter (2131297914) because
   * '_' (95) is below 'i' (105). No field holds 2131297913, and the two spellings "text_input" and
   * "textinput" are not interchangeable.
   */
  public static final int text_input_password_toggle = 2131297912;
  
  public static final int textinput_counter = 2131297914;
  
  public static final int textinput_error = 2131297915;
  
  public static final int textinput_helper_text = 2131297916;
  
  public static final int textview = 2131297919;
  
  public static final int time = 2131297920;
  
  public static final int time_progressbar = 2131297921;
  
  public static final int timepicker = 2131297922;
  
  /**
   * title (2131297926), tvTitle (2131297957), tv_title (2131298400), top_title (2131297946) and
   * iv_title (2131297112) are five different fields. Only the exact name selects the intended one.
   */
  public static final int title = 2131297926;
  
  public static final int titleDividerNoCustom = 2131297927;
  
  public static final int title_template = 2131297928;
  
  public static final int top = 2131297930;
  
  public static final int topPanel = 2131297931;
  
  public static final int top_back = 2131297933;
  
  public static final int top_banner_50 = 2131297934;
  
  public static final int top_left = 2131297939;
  
  public static final int top_line = 2131297940;
  
  public static final int top_other_bucket = 2131297942;
  
  public static final int top_right = 2131297943;
  
  public static final int top_title = 2131297946;
  
  public static final int touch_outside = 2131297949;
  
  public static final int transition_current_scene = 2131297950;
  
  public static final int transition_layout_save = 2131297951;
  
  public static final int transition_position = 2131297952;
  
  public static final int transition_scene_layoutid_cache = 2131297953;
  
  public static final int transition_transform = 2131297954;
  
  /**
   * tvTitle (2131297957) comes before every tv_ name because 'T' (84) is below '_' (95); the first
   * of those, tv_about_me_text_length, is one higher at 2131297958.
   */
  public static final int tvTitle = 2131297957;
  
  public static final int tv_about_me_text_length = 2131297958;
  
  public static final int tv_activity_desc_ring = 2131297959;
  
  public static final int tv_activity_desc_wink = 2131297960;
  
  public static final int tv_activity_title_ring = 2131297961;
  
  public static final int tv_activity_title_wink = 2131297962;
  
  public static final int tv_add = 2131297967;
  
  public static final int tv_age_range = 2131297968;
  
  public static final int tv_alter_dialog_confirm = 2131297969;
  
  public static final int tv_alter_dialog_msg = 2131297970;
  
  public static final int tv_alter_dialog_title = 2131297971;
  
  public static final int tv_answer_info = 2131297974;
  
  public static final int tv_appeal = 2131297976;
  
  public static final int tv_application_name = 2131297977;
  
  public static final int tv_award_tips = 2131297979;
  
  public static final int tv_back_discover = 2131297980;
  
  public static final int tv_back_rank = 2131297981;
  
  public static final int tv_battle_history = 2131297982;
  
  public static final int tv_bind_arrow = 2131297988;
  
  public static final int tv_bind_title = 2131297989;
  
  public static final int tv_birthday = 2131297990;
  
  public static final int tv_birthday_pick_cancel = 2131297991;
  
  public static final int tv_birthday_pick_ok = 2131297992;
  
  public static final int tv_both = 2131297997;
  
  public static final int tv_bottom = 2131297998;
  
  public static final int tv_buy_gold_coin = 2131298000;
  
  public static final int tv_cancel = 2131298002;
  
  public static final int tv_cancel_match = 2131298003;
  
  public static final int tv_change_label = 2131298004;
  
  public static final int tv_charm_rank = 2131298005;
  
  public static final int tv_choose = 2131298009;
  
  public static final int tv_click_ad = 2131298010;
  
  public static final int tv_click_to_more = 2131298011;
  
  public static final int tv_competitor_history_score1 = 2131298012;
  
  public static final int tv_competitor_history_score2 = 2131298013;
  
  public static final int tv_competitor_score_label = 2131298014;
  
  public static final int tv_competitor_total_score = 2131298015;
  
  public static final int tv_compile_desc_about = 2131298016;
  
  public static final int tv_compile_desc_title = 2131298017;
  
  /**
   * Declared without an initializer, this blank final has no constant value, so javac cannot
   * inline it. Each use reads it from this class and, on first use, triggers the class's
   * initialization. It cannot be a switch case label, which requires a constant expression. Its
   * value is set to 2131298019 in the static block, one above tv_compile_desc_title and one below
   * tv_content_description.
   */
  public static final int tv_content;
  
  public static final int tv_content_description = 2131298020;
  
  public static final int tv_content_illegal = 2131298021;
  
  public static final int tv_content_title = 2131298022;
  
  public static final int tv_context_rate_high = 2131298023;
  
  public static final int tv_continue = 2131298024;
  
  public static final int tv_count_down_note = 2131298025;
  
  public static final int tv_count_down_timer = 2131298026;
  
  public static final int tv_crop_confirm = 2131298028;
  
  public static final int tv_crop_tips = 2131298029;
  
  public static final int tv_cute = 2131298030;
  
  public static final int tv_date = 2131298031;
  
  public static final int tv_dating_guidance_countdown = 2131298032;
  
  public static final int tv_dating_message_unread = 2131298033;
  
  public static final int tv_dating_status = 2131298034;
  
  public static final int tv_delete = 2131298035;
  
  public static final int tv_delete_account = 2131298036;
  
  public static final int tv_desc = 2131298037;
  
  public static final int tv_detail = 2131298040;
  
  public static final int tv_detail_bold = 2131298041;
  
  public static final int tv_detail_normal = 2131298042;
  
  public static final int tv_dialog_dating_guide_2 = 2131298043;
  
  public static final int tv_dialog_last_time = 2131298044;
  
  public static final int tv_dialog_recorder_tips = 2131298045;
  
  public static final int tv_dialog_title = 2131298046;
  
  public static final int tv_discount_tag = 2131298048;
  
  public static final int tv_distance = 2131298049;
  
  public static final int tv_dna_calculate_stat = 2131298050;
  
  public static final int tv_dna_user_age = 2131298051;
  
  public static final int tv_dna_user_gender = 2131298052;
  
  public static final int tv_dna_user_name = 2131298053;
  
  public static final int tv_duration = 2131298055;
  
  public static final int tv_edit_information_label = 2131298056;
  
  public static final int tv_edit_profile = 2131298057;
  
  public static final int tv_editor = 2131298058;
  
  public static final int tv_emotion_tips_new = 2131298060;
  
  public static final int tv_empty_btn = 2131298061;
  
  public static final int tv_empty_feedback = 2131298062;
  
  public static final int tv_empty_retry = 2131298063;
  
  public static final int tv_empty_tips = 2131298064;
  
  public static final int tv_empty_tips_find_friends = 2131298065;
  
  public static final int tv_empty_try_wink = 2131298066;
  
  public static final int tv_end = 2131298067;
  
  public static final int tv_enter_rank_activity = 2131298069;
  
  public static final int tv_error_msg = 2131298071;
  
  public static final int tv_fail = 2131298072;
  
  public static final int tv_fashionable = 2131298073;
  
  public static final int tv_feedback_attach_file = 2131298074;
  
  public static final int tv_feedback_attach_file_tips = 2131298075;
  
  public static final int tv_feedback_privacy_policy = 2131298076;
  
  public static final int tv_feedback_submit = 2131298077;
  
  public static final int tv_female = 2131298078;
  
  public static final int tv_file_description = 2131298079;
  
  public static final int tv_filter_gender = 2131298081;
  
  /**
   * tv_first_rank (2131298082), tv_second_rank (2131298332) and tv_third_rank (2131298389) are 250
   * and then 57 apart. "first", "second" and "third" sort far from each other, so ranks cannot be
   * reached by steps.
   */
  public static final int tv_first_rank = 2131298082;
  
  public static final int tv_first_rank_value = 2131298083;
  
  public static final int tv_first_user_name = 2131298084;
  
  public static final int tv_flow_tag = 2131298085;
  
  public static final int tv_foldername = 2131298086;
  
  public static final int tv_fortune_result = 2131298088;
  
  public static final int tv_free_trial_label = 2131298089;
  
  public static final int tv_gallery_cutout_tips = 2131298090;
  
  public static final int tv_game_button_accept = 2131298091;
  
  public static final int tv_game_button_cancel = 2131298092;
  
  public static final int tv_game_button_in_chat_play = 2131298093;
  
  public static final int tv_game_button_play = 2131298094;
  
  public static final int tv_game_button_refuse = 2131298095;
  
  public static final int tv_gender = 2131298096;
  
  public static final int tv_gender_both_in_dating_banner = 2131298097;
  
  public static final int tv_gender_female_in_dating_banner = 2131298098;
  
  public static final int tv_gender_label = 2131298099;
  
  public static final int tv_gender_male_in_dating_banner = 2131298100;
  
  /**
   * A blank final like tv_content, given 2131298101 in the static block, between
   * tv_gender_male_in_dating_banner (2131298100) and tv_get_anonymous_msg (2131298102). Until that
   * block finishes, it holds Java's default 0. Any call site that needs a constant, such as a case
   * label or an annotation value, cannot use it.
   */
  public static final int tv_get;
  
  public static final int tv_get_anonymous_msg = 2131298102;
  
  public static final int tv_get_more_likes = 2131298103;
  
  public static final int tv_gif_size = 2131298105;
  
  public static final int tv_gift_accept = 2131298106;
  
  public static final int tv_gift_guide_tips = 2131298107;
  
  public static final int tv_gift_name = 2131298108;
  
  public static final int tv_gift_number = 2131298109;
  
  public static final int tv_gift_qty = 2131298110;
  
  public static final int tv_gift_refuse = 2131298111;
  
  public static final int tv_gift_send = 2131298112;
  
  public static final int tv_gift_user_name = 2131298113;
  
  public static final int tv_go_discover_label = 2131298114;
  
  public static final int tv_go_to_discover = 2131298115;
  
  public static final int tv_go_to_swipe = 2131298116;
  
  public static final int tv_gold_bag_get_vip = 2131298117;
  
  public static final int tv_gold_bag_heading = 2131298118;
  
  public static final int tv_gold_bag_interest_desc = 2131298119;
  
  public static final int tv_gold_coin_amount = 2131298120;
  
  public static final int tv_gold_count = 2131298121;
  
  public static final int tv_gold_qty = 2131298122;
  
  public static final int tv_got_it = 2131298124;
  
  public static final int tv_group_gift = 2131298125;
  
  public static final int tv_guide_stranger_gift = 2131298126;
  
  public static final int tv_guide_text = 2131298127;
  
  public static final int tv_headimage_add = 2131298129;
  
  public static final int tv_hide_card_enable_account = 2131298130;
  
  public static final int tv_hobbies = 2131298131;
  
  public static final int tv_hobbies_category = 2131298132;
  
  public static final int tv_hobbies_category_hint = 2131298133;
  
  public static final int tv_how_can_i_get_friends = 2131298134;
  
  public static final int tv_how_get_match = 2131298135;
  
  public static final int tv_how_to_use = 2131298136;
  
  public static final int tv_illegal_edit = 2131298137;
  
  public static final int tv_illegal_report = 2131298138;
  
  public static final int tv_illegal_state_tips = 2131298139;
  
  public static final int tv_image_big_fail = 2131298140;
  
  public static final int tv_image_count = 2131298141;
  
  public static final int tv_image_position = 2131298142;
  
  public static final int tv_input_voice = 2131298143;
  
  public static final int tv_introduce_title = 2131298144;
  
  public static final int tv_invalid_input_tips = 2131298145;
  
  /**
   * tv_invalid_input_tips (2131298145) and tv_invalid_input_tips_edu (2131298146) are adjacent. A
   * prefix match on the shorter name also picks up the longer one, so matching must compare whole
   * names.
   */
  public static final int tv_invalid_input_tips_edu = 2131298146;
  
  public static final int tv_item = 2131298147;
  
  public static final int tv_item_chat_gift_name = 2131298148;
  
  public static final int tv_item_dialog_feedback_reason = 2131298149;
  
  public static final int tv_item_dialog_permission_desc = 2131298150;
  
  public static final int tv_item_gift_name = 2131298151;
  
  public static final int tv_item_gift_price = 2131298152;
  
  public static final int tv_item_gold_amount = 2131298153;
  
  public static final int tv_item_gold_selling_price = 2131298154;
  
  public static final int tv_item_menu_number = 2131298155;
  
  public static final int tv_item_menu_subscription_desc = 2131298156;
  
  public static final int tv_item_menu_subscription_func = 2131298157;
  
  public static final int tv_item_menu_subscription_icon = 2131298158;
  
  public static final int tv_item_price_count = 2131298159;
  
  public static final int tv_item_price_popular = 2131298160;
  
  public static final int tv_item_price_save = 2131298161;
  
  public static final int tv_item_price_unit = 2131298162;
  
  public static final int tv_item_price_unit_price = 2131298163;
  
  public static final int tv_item_retry = 2131298164;
  
  public static final int tv_item_story = 2131298165;
  
  public static final int tv_item_subscription_countdown = 2131298166;
  
  public static final int tv_item_subscription_desc = 2131298167;
  
  public static final int tv_item_subscription_func = 2131298168;
  
  public static final int tv_item_subscription_placeholder = 2131298169;
  
  public static final int tv_item_suitable = 2131298170;
  
  public static final int tv_item_task_center_countdown = 2131298171;
  
  public static final int tv_item_task_desc = 2131298172;
  
  public static final int tv_item_task_reward = 2131298173;
  
  public static final int tv_item_task_todo = 2131298174;
  
  public static final int tv_join_or_cancel = 2131298175;
  
  public static final int tv_join_pk_face = 2131298176;
  
  public static final int tv_jump_swipe = 2131298177;
  
  public static final int tv_keep_swiping = 2131298178;
  
  public static final int tv_keyboard_gif = 2131298179;
  
  public static final int tv_left_button = 2131298181;
  
  public static final int tv_letter_content = 2131298182;
  
  public static final int tv_letter_note = 2131298183;
  
  public static final int tv_letter_translate = 2131298184;
  
  public static final int tv_like_header_rewind = 2131298186;
  
  public static final int tv_like_header_user = 2131298187;
  
  public static final int tv_like_header_view_tips = 2131298188;
  
  public static final int tv_like_user_exchange = 2131298189;
  
  public static final int tv_like_user_subscribe = 2131298190;
  
  public static final int tv_login_app_slogan = 2131298191;
  
  public static final int tv_login_security_msg = 2131298192;
  
  public static final int tv_male = 2131298194;
  
  public static final int tv_match_item_question_description = 2131298196;
  
  public static final int tv_match_item_question_guide = 2131298197;
  
  public static final int tv_match_list_like_number = 2131298198;
  
  public static final int tv_matched = 2131298199;
  
  public static final int tv_matched_tips = 2131298200;
  
  public static final int tv_matching_rate = 2131298201;
  
  public static final int tv_matching_time = 2131298202;
  
  public static final int tv_matching_view = 2131298203;
  
  public static final int tv_mate_history_score = 2131298204;
  
  public static final int tv_mate_score = 2131298205;
  
  public static final int tv_mate_score_add_100 = 2131298206;
  
  public static final int tv_mate_score_label = 2131298207;
  
  public static final int tv_menu_subscription_vip_tips_countdown = 2131298209;
  
  public static final int tv_menu_user_name = 2131298210;
  
  public static final int tv_message = 2131298211;
  
  public static final int tv_message_translate = 2131298212;
  
  public static final int tv_modify_alert = 2131298215;
  
  public static final int tv_month_rank = 2131298216;
  
  public static final int tv_multi_add_yes = 2131298218;
  
  public static final int tv_my_home_page_entry = 2131298219;
  
  public static final int tv_name = 2131298220;
  
  public static final int tv_name_text_length = 2131298221;
  
  public static final int tv_network_error_retry = 2131298222;
  
  public static final int tv_new_letter = 2131298223;
  
  public static final int tv_new_reply = 2131298224;
  
  public static final int tv_next_gift = 2131298225;
  
  public static final int tv_no_both_data_notify = 2131298226;
  
  public static final int tv_no_data_notify = 2131298227;
  
  public static final int tv_no_photo_tips = 2131298228;
  
  public static final int tv_notifications = 2131298229;
  
  public static final int tv_ok = 2131298231;
  
  public static final int tv_one = 2131298232;
  
  public static final int tv_one_month = 2131298233;
  
  public static final int tv_one_month_price = 2131298234;
  
  public static final int tv_online_state = 2131298235;
  
  public static final int tv_page2_cancel = 2131298236;
  
  public static final int tv_page2_dialog_cancel = 2131298237;
  
  public static final int tv_page2_submit = 2131298238;
  
  public static final int tv_pass = 2131298239;
  
  public static final int tv_photo_label = 2131298240;
  
  public static final int tv_photo_status = 2131298241;
  
  public static final int tv_photonum = 2131298242;
  
  public static final int tv_pk_face_again = 2131298243;
  
  public static final int tv_pk_target_name = 2131298244;
  
  public static final int tv_play = 2131298245;
  
  public static final int tv_play_again = 2131298246;
  
  public static final int tv_popular = 2131298247;
  
  public static final int tv_popup_window_info = 2131298255;
  
  public static final int tv_post_office_jump = 2131298256;
  
  public static final int tv_post_office_rules = 2131298257;
  
  public static final int tv_post_office_unread_tips = 2131298258;
  
  public static final int tv_privacy = 2131298259;
  
  public static final int tv_privacy_policy = 2131298260;
  
  public static final int tv_product_info = 2131298261;
  
  public static final int tv_product_new_price = 2131298262;
  
  public static final int tv_product_old_price = 2131298263;
  
  public static final int tv_profile_age = 2131298264;
  
  public static final int tv_profile_charm_value = 2131298265;
  
  public static final int tv_profile_description = 2131298266;
  
  public static final int tv_profile_description_title = 2131298267;
  
  public static final int tv_profile_distance = 2131298268;
  
  public static final int tv_profile_distance_unit = 2131298269;
  
  public static final int tv_profile_edit_hobbies_tip = 2131298270;
  
  public static final int tv_profile_edit_horoscope = 2131298271;
  
  public static final int tv_profile_education = 2131298272;
  
  public static final int tv_profile_educations = 2131298273;
  
  public static final int tv_profile_gender_female = 2131298274;
  
  public static final int tv_profile_gender_male = 2131298275;
  
  public static final int tv_profile_hobbies_title = 2131298276;
  
  public static final int tv_profile_hometown = 2131298277;
  
  public static final int tv_profile_horoscope = 2131298278;
  
  public static final int tv_profile_interest_title = 2131298279;
  
  public static final int tv_profile_job = 2131298280;
  
  public static final int tv_profile_label = 2131298281;
  
  public static final int tv_profile_liked_num = 2131298282;
  
  public static final int tv_profile_location = 2131298283;
  
  public static final int tv_profile_name = 2131298284;
  
  public static final int tv_profile_online_time = 2131298285;
  
  public static final int tv_profile_super_like = 2131298286;
  
  public static final int tv_profile_user_name = 2131298287;
  
  public static final int tv_profile_work = 2131298288;
  
  public static final int tv_promotion_cancel = 2131298289;
  
  public static final int tv_promotion_text = 2131298290;
  
  public static final int tv_promotion_title = 2131298291;
  
  public static final int tv_promotion_try = 2131298292;
  
  public static final int tv_prompt_about_me = 2131298293;
  
  public static final int tv_public_tile = 2131298294;
  
  public static final int tv_purchase = 2131298296;
  
  public static final int tv_purchase_headline = 2131298297;
  
  public static final int tv_question_action_left = 2131298298;
  
  public static final int tv_question_action_right = 2131298299;
  
  public static final int tv_question_info = 2131298300;
  
  public static final int tv_rank_number = 2131298302;
  
  public static final int tv_rank_value = 2131298303;
  
  public static final int tv_rate = 2131298304;
  
  public static final int tv_ready_count_down_timer = 2131298305;
  
  public static final int tv_recommend_tips = 2131298306;
  
  /**
   * tv_recommend_user_1st–3rd are 2131298307–2131298309, iv_recommend_user_1st–3rd are
   * 2131297049–2131297051, and shimmer_recommend_user_1st–3rd are 2131297824–2131297826. Each tv_
   * value is 1258 above its iv_, and each shimmer_ is 775 above its iv_, for these literals only.
   */
  public static final int tv_recommend_user_1st = 2131298307;
  
  public static final int tv_recommend_user_2nd = 2131298308;
  
  public static final int tv_recommend_user_3rd = 2131298309;
  
  public static final int tv_remove_all_message = 2131298310;
  
  public static final int tv_reply = 2131298311;
  
  public static final int tv_report = 2131298312;
  
  public static final int tv_report_bad_picture = 2131298313;
  
  public static final int tv_report_illegal_picture = 2131298314;
  
  public static final int tv_report_other = 2131298315;
  
  public static final int tv_result_enter_rank_activity = 2131298316;
  
  public static final int tv_result_hi = 2131298317;
  
  public static final int tv_result_label = 2131298318;
  
  public static final int tv_result_pk_detail_content = 2131298319;
  
  public static final int tv_result_pk_detail_title = 2131298320;
  
  public static final int tv_retry = 2131298321;
  
  public static final int tv_rich_rank = 2131298322;
  
  public static final int tv_right_button = 2131298323;
  
  public static final int tv_rule_title = 2131298324;
  
  public static final int tv_save = 2131298325;
  
  public static final int tv_score_label = 2131298326;
  
  public static final int tv_score_love_fortune = 2131298327;
  
  public static final int tv_score_note = 2131298328;
  
  public static final int tv_score_today_fortune = 2131298329;
  
  public static final int tv_score_wealth_fortune = 2131298330;
  
  public static final int tv_search_preference = 2131298331;
  
  public static final int tv_second_rank = 2131298332;
  
  public static final int tv_second_rank_value = 2131298333;
  
  public static final int tv_second_user_name = 2131298334;
  
  public static final int tv_select_num = 2131298335;
  
  public static final int tv_selfie_tips = 2131298336;
  
  public static final int tv_send = 2131298337;
  
  public static final int tv_send_gift_tips = 2131298338;
  
  public static final int tv_send_message = 2131298339;
  
  public static final int tv_send_tips = 2131298340;
  
  public static final int tv_setting_help = 2131298342;
  
  public static final int tv_setting_rate_us = 2131298343;
  
  public static final int tv_sexy = 2131298344;
  
  public static final int tv_shake_btn = 2131298345;
  
  public static final int tv_shake_phone_label = 2131298346;
  
  public static final int tv_shake_score = 2131298347;
  
  public static final int tv_shake_timer_guide = 2131298348;
  
  public static final int tv_share_gold_title = 2131298350;
  
  public static final int tv_sign_in_days = 2131298352;
  
  public static final int tv_six_months_and_price = 2131298353;
  
  public static final int tv_start_pk = 2131298355;
  
  public static final int tv_status_tips = 2131298356;
  
  public static final int tv_sticker_activities = 2131298358;
  
  public static final int tv_subscribe_cancel = 2131298365;
  
  public static final int tv_subscribe_gold_coin_balance = 2131298366;
  
  public static final int tv_subscribe_intro_content = 2131298367;
  
  public static final int tv_subscribe_intro_title = 2131298368;
  
  public static final int tv_subscribe_price_sales = 2131298369;
  
  public static final int tv_subscribe_price_sales_tip = 2131298370;
  
  public static final int tv_subscribe_superlike_confirm = 2131298371;
  
  public static final int tv_subscribe_title = 2131298372;
  
  public static final int tv_subscribe_vip_confirm = 2131298373;
  
  public static final int tv_subscribe_vip_discount = 2131298374;
  
  public static final int tv_subscribe_vip_sales = 2131298375;
  
  public static final int tv_suitability = 2131298376;
  
  public static final int tv_super_like_bg = 2131298377;
  
  public static final int tv_swipe_label = 2131298378;
  
  public static final int tv_system_message_title = 2131298379;
  
  public static final int tv_system_prompt = 2131298380;
  
  public static final int tv_take_it_btn = 2131298381;
  
  public static final int tv_target_name_in_calculating = 2131298382;
  
  public static final int tv_task_center_check_in = 2131298383;
  
  public static final int tv_task_center_earn = 2131298384;
  
  public static final int tv_task_center_gold_coin_number = 2131298385;
  
  public static final int tv_task_center_invite = 2131298386;
  
  public static final int tv_task_center_spend = 2131298387;
  
  public static final int tv_terms_of_service = 2131298388;
  
  public static final int tv_third_rank = 2131298389;
  
  public static final int tv_third_rank_value = 2131298390;
  
  public static final int tv_third_user_name = 2131298391;
  
  public static final int tv_time = 2131298392;
  
  /**
   * The seven tv_tips_dialog_ names fill 2131298393–2131298399, and tv_title (2131298400) follows
   * at once. An inclusive upper bound of 2131298400 on this group would wrongly include tv_title.
   */
  public static final int tv_tips_dialog_cancel = 2131298393;
  
  public static final int tv_tips_dialog_confirm = 2131298394;
  
  public static final int tv_tips_dialog_desc = 2131298395;
  
  public static final int tv_tips_dialog_sub_title = 2131298396;
  
  public static final int tv_tips_dialog_text = 2131298397;
  
  public static final int tv_tips_dialog_tips_bg = 2131298398;
  
  public static final int tv_tips_dialog_title = 2131298399;
  
  public static final int tv_title = 2131298400;
  
  public static final int tv_title_bar_center = 2131298401;
  
  public static final int tv_title_bar_right = 2131298402;
  
  public static final int tv_title_dialog = 2131298403;
  
  public static final int tv_title_in_home_page = 2131298404;
  
  public static final int tv_title_in_new_ui = 2131298405;
  
  public static final int tv_title_swipe = 2131298406;
  
  public static final int tv_toast_gold_count = 2131298407;
  
  public static final int tv_toast_tips = 2131298408;
  
  public static final int tv_today_rank = 2131298409;
  
  public static final int tv_topper = 2131298410;
  
  public static final int tv_un_read_message_count = 2131298412;
  
  public static final int tv_undo_swipe = 2131298413;
  
  public static final int tv_unmatch = 2131298414;
  
  public static final int tv_update_desc = 2131298415;
  
  public static final int tv_upload_photo = 2131298416;
  
  public static final int tv_user_age = 2131298418;
  
  public static final int tv_user_history_score = 2131298419;
  
  public static final int tv_user_horoscope = 2131298420;
  
  public static final int tv_user_location = 2131298421;
  
  public static final int tv_user_name = 2131298422;
  
  public static final int tv_user_name_in_calculating = 2131298423;
  
  public static final int tv_user_name_in_title = 2131298424;
  
  public static final int tv_user_rank = 2131298425;
  
  public static final int tv_user_score = 2131298426;
  
  public static final int tv_user_score_add_100 = 2131298427;
  
  public static final int tv_user_score_label = 2131298428;
  
  public static final int tv_users_total_score = 2131298429;
  
  public static final int tv_version_code = 2131298430;
  
  public static final int tv_version_compare = 2131298431;
  
  public static final int tv_visible = 2131298433;
  
  public static final int tv_voice_calls_connected = 2131298435;
  
  public static final int tv_voice_calls_connecting_status = 2131298436;
  
  public static final int tv_voice_calls_duration_time = 2131298437;
  
  /**
   * tv_voice_time_receive (2131298438) and tv_voice_time_send (2131298439) follow spelling order,
   * receive before send. iv_message_voice_receive/send (2131297001/002) and
   * fl_message_voice_receive/send (2131296690/691) have the same order.
   */
  public static final int tv_voice_time_receive = 2131298438;
  
  public static final int tv_voice_time_send = 2131298439;
  
  public static final int tv_week_rank = 2131298440;
  
  public static final int tv_week_star_rank = 2131298441;
  
  public static final int tv_what_is_sweet_snap_lite = 2131298442;
  
  public static final int tv_what_is_wink = 2131298443;
  
  public static final int tv_whats_super_like = 2131298444;
  
  public static final int tv_who_like_me_num = 2131298445;
  
  public static final int tv_winner_label = 2131298446;
  
  public static final int tv_work = 2131298447;
  
  /**
   * two_btn_left (2131298448) and two_btn_right (2131298449) are adjacent. No field holds
   * 2131298450, so the next name, txt_face123, is two above two_btn_right.
   */
  public static final int two_btn_left = 2131298448;
  
  public static final int two_btn_right = 2131298449;
  
  public static final int txt_face123 = 2131298451;
  
  public static final int txt_face45 = 2131298452;
  
  public static final int type = 2131298454;
  
  public static final int uniform = 2131298456;
  
  public static final int unknown = 2131298457;
  
  public static final int unlabeled = 2131298458;
  
  public static final int up = 2131298459;
  
  public static final int upv_user_profile = 2131298460;
  
  public static final int useLogo = 2131298461;
  
  public static final int vertical = 2131298465;
  
  public static final int video_layout = 2131298468;
  
  public static final int view = 2131298470;
  
  public static final int view_above_bind_account = 2131298471;
  
  public static final int view_above_switch_account = 2131298472;
  
  public static final int view_award_animator = 2131298473;
  
  public static final int view_banner = 2131298474;
  
  public static final int view_bottom_line = 2131298476;
  
  public static final int view_change_letter_content = 2131298477;
  
  public static final int view_competitor_horizontal_center = 2131298478;
  
  public static final int view_dialog_upper_half_bg = 2131298479;
  
  public static final int view_divider_line = 2131298481;
  
  public static final int view_dotted_line = 2131298482;
  
  public static final int view_empty_blank = 2131298483;
  
  public static final int view_empty_bottom = 2131298484;
  
  public static final int view_fl_loading = 2131298487;
  
  public static final int view_flipper = 2131298488;
  
  public static final int view_flipper_tips = 2131298489;
  
  public static final int view_full_fore_ground = 2131298491;
  
  public static final int view_gender_selector = 2131298492;
  
  public static final int view_get_more_likes = 2131298493;
  
  public static final int view_gift_card = 2131298494;
  
  public static final int view_head_image_cover = 2131298495;
  
  public static final int view_head_image_cover_add = 2131298496;
  
  public static final int view_hobby_tag = 2131298498;
  
  public static final int view_horizontal_center = 2131298499;
  
  public static final int view_how_can_i_get_friends = 2131298500;
  
  public static final int view_how_get_match = 2131298501;
  
  public static final int view_how_to_use = 2131298502;
  
  public static final int view_input_indicator = 2131298503;
  
  public static final int view_invite_triangle_top = 2131298504;
  
  public static final int view_item_hobby_divider = 2131298505;
  
  public static final int view_item_price_save = 2131298506;
  
  public static final int view_item_progress = 2131298507;
  
  public static final int view_item_selected_mask = 2131298508;
  
  public static final int view_item_task_center_divider = 2131298509;
  
  public static final int view_left_frame = 2131298510;
  
  public static final int view_left_line = 2131298511;
  
  public static final int view_line_help = 2131298512;
  
  public static final int view_line_rate_us = 2131298513;
  
  public static final int view_lottie = 2131298514;
  
  public static final int view_lottie_gift = 2131298515;
  
  public static final int view_margin_one = 2131298516;
  
  public static final int view_mask = 2131298517;
  
  public static final int view_match_dialog_root = 2131298518;
  
  public static final int view_match_profile = 2131298519;
  
  public static final int view_menu_chat = 2131298520;
  
  public static final int view_menu_discover = 2131298521;
  
  public static final int view_month_rank = 2131298523;
  
  public static final int view_network_error = 2131298524;
  
  public static final int view_no_photo = 2131298525;
  
  public static final int view_offset_helper = 2131298526;
  
  public static final int view_old_top_view = 2131298527;
  
  public static final int view_online_state = 2131298528;
  
  public static final int view_profile_detail = 2131298530;
  
  public static final int view_profile_gender_separator_line = 2131298531;
  
  public static final int view_profile_gift = 2131298532;
  
  public static final int view_profile_hobbies_layout = 2131298533;
  
  public static final int view_profile_horoscope_separator_line = 2131298534;
  
  public static final int view_profile_interest_layout = 2131298535;
  
  public static final int view_profile_photo_indicator = 2131298536;
  
  public static final int view_prompt_about_me = 2131298537;
  
  public static final int view_recommend_bg = 2131298538;
  
  public static final int view_rewind_circle_bg = 2131298539;
  
  public static final int view_right_frame = 2131298540;
  
  public static final int view_right_line = 2131298541;
  
  public static final int view_scan_animation = 2131298542;
  
  public static final int view_score_dotted_line = 2131298543;
  
  public static final int view_search_preference = 2131298544;
  
  public static final int view_send_gift_lottie = 2131298545;
  
  public static final int view_send_message = 2131298546;
  
  public static final int view_share_bg = 2131298548;
  
  public static final int view_subscribe_confirm_divider = 2131298549;
  
  public static final int view_suitability_progress = 2131298550;
  
  public static final int view_suitability_progress_bg = 2131298551;
  
  public static final int view_super_like_circle_bg = 2131298552;
  
  public static final int view_switch = 2131298553;
  
  public static final int view_today_rank = 2131298554;
  
  public static final int view_top_line = 2131298555;
  
  public static final int view_topline = 2131298556;
  
  public static final int view_translate_line = 2131298557;
  
  public static final int view_triangle = 2131298558;
  
  public static final int view_triangle_bottom = 2131298559;
  
  public static final int view_undo_swipe = 2131298562;
  
  public static final int view_unread_msg = 2131298563;
  
  public static final int view_user_age = 2131298564;
  
  public static final int view_user_location = 2131298565;
  
  public static final int view_waiting_anim = 2131298566;
  
  public static final int view_week_rank = 2131298567;
  
  public static final int view_week_star_rank = 2131298568;
  
  /**
   * view_what_is_sweet_snap_lite (2131298569), view_what_is_wink (570) and view_whats_super_like
   * (571) are each 127 above the tv_ field with the same suffix (2131298442–2131298444). The
   * offset holds because both trios are gap-free, not because of any link between the names.
   */
  public static final int view_what_is_sweet_snap_lite = 2131298569;
  
  public static final int view_what_is_wink = 2131298570;
  
  public static final int view_whats_super_like = 2131298571;
  
  public static final int viewpage_li = 2131298572;
  
  public static final int visible = 2131298573;
  
  /**
   * The vp_ names run from 2131298574 to 2131298584 without a gap. vs_layout_guidance at
   * 2131298586 leaves 2131298585 without a field.
   */
  public static final int vp_browser = 2131298574;
  
  public static final int vp_container = 2131298575;
  
  public static final int vp_dna_testing = 2131298576;
  
  public static final int vp_effect = 2131298577;
  
  public static final int vp_expression = 2131298578;
  
  public static final int vp_gif_expression = 2131298579;
  
  public static final int vp_gift_panel_container = 2131298580;
  
  public static final int vp_img_preview_container = 2131298581;
  
  public static final int vp_money_tree = 2131298582;
  
  public static final int vp_profile_edit = 2131298583;
  
  public static final int vp_profile_photos = 2131298584;
  
  public static final int vs_layout_guidance = 2131298586;
  
  /**
   * vv_ad (2131298587), vv_dna_bg (2131298589), vv_login_bg (2131298590) and vv_show (2131298592)
   * have holes at 2131298588 and 2131298591. Counting vv_ fields does not give the width of their
   * value range.
   */
  public static final int vv_ad = 2131298587;
  
  public static final int vv_dna_bg = 2131298589;
  
  public static final int vv_login_bg = 2131298590;
  
  public static final int vv_show = 2131298592;
  
  public static final int wide = 2131298598;
  
  public static final int withText = 2131298599;
  
  public static final int wrap = 2131298601;
  
  /**
   * wrap (2131298601) and wrap_content (2131298602) are adjacent but distinct, and no field holds
   * 2131298600. A shorter name that is a prefix of a longer one always sorts just before it here.
   */
  public static final int wrap_content = 2131298602;
  
  /**
   * At 2131298603 this is the highest value. Every value lies in 2131296257..2131298603, a span of
   * 2346, so any int outside that interval, including 0 or a negative number, matches no field.
   * From here, only 2147483647 − 2131298603 = 16185044 remains before int overflow.
   */
  public static final int year = 2131298603;
  
  static {
    // Runs once, during class initialization, and is the only place the two blank finals are set.
    // Java requires each to be definitely assigned exactly once here, so removing either
    // assignment, or adding a second, stops the class from compiling.
    tv_get = 2131298101;
    // Assigned after tv_get; the order does not matter here because neither assignment reads the
    // other field. Before this line runs, tv_content holds 0, a value that matches no field in
    // this class.
    tv_content = 2131298019;
  }
  
  /**
   * Private and empty, so the class cannot be instantiated from outside. Together with final on
   * the class, this keeps R$id a static-only holder of values.
   */
  private R$id() {}
}
