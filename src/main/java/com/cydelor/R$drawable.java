/*
 * Holds integer identifiers for drawable resources as static final fields of one class that cannot
 * be instantiated, so Java code can name each drawable by a constant instead of a raw number.
 * Every value shares the 0x7f08 high half, and the fields are listed alphabetically with values
 * rising in the same order. Most fields are compile-time constants that javac copies into any
 * class that reads them. The two fields icon and image are instead assigned in the static
 * initializer, so readers fetch them at run time after this class is initialized.
 */
package com.cydelor;

/**
 * Final with a private constructor, so it serves only as a namespace for constants: nothing can
 * subclass or instantiate it, and all access goes through the static fields.
 */
public final class R$drawable {
  /**
   * Each field initialized in its declaration is a constant variable under Java rules, so a class
   * that references it compiles the literal, here 0x7f0801b2, into its own bytecode; changing a
   * value here without recompiling those callers leaves them holding the old number.
   */
  public static final int anim_loading = 0x7f0801b2;

  public static final int applovin_ic_disclosure_arrow = 0x7f0801b6;

  public static final int applovin_ic_white_small = 0x7f0801d4;

  public static final int applovin_ic_x_mark = 0x7f0801d5;

  public static final int background_btn_cancel = 0x7f0801e7;

  public static final int background_btn_ok = 0x7f0801e8;

  public static final int background_dialog = 0x7f0801ea;

  public static final int dialog_text_black_selector = 0x7f08028b;

  public static final int ic_checkupdate_top = 0x7f0803b8;

  /**
   * Blank final with no initializer, so unlike its initialized neighbours it is not a compile-time
   * constant: referencing classes load its value from this class at run time, and it cannot be
   * used as a switch case label or an annotation argument.
   */
  public static final int icon;

  public static final int icon_ufo_interstitial_button = 0x7f08045d;

  public static final int icon_ufo_interstitial_close = 0x7f08045e;

  /**
   * Like icon, left unassigned here and given its value exactly once in the static block, as Java
   * requires for a blank static final; a read during circular class initialization would see the
   * default value 0.
   */
  public static final int image;

  public static final int image_update = 0x7f08046a;

  /**
   * The nine loading_ fields take consecutive values from 0x7f08047a through 0x7f080482, one apart
   * in name order, so their numeric order matches the 01 to 09 suffixes.
   */
  public static final int loading_01 = 0x7f08047a;

  public static final int loading_02 = 0x7f08047b;

  public static final int loading_03 = 0x7f08047c;

  public static final int loading_04 = 0x7f08047d;

  public static final int loading_05 = 0x7f08047e;

  public static final int loading_06 = 0x7f08047f;

  public static final int loading_07 = 0x7f080480;

  public static final int loading_08 = 0x7f080481;

  public static final int loading_09 = 0x7f080482;

  /**
   * The eighteen entries starting here run without a break from 0x7f0804a7 through 0x7f0804b8,
   * each value one more than the entry above it.
   */
  public static final int mobpower_ad_icon_ad = 0x7f0804a7;

  public static final int mobpower_banner_icon_close = 0x7f0804a8;

  public static final int mobpower_banner_main_bg = 0x7f0804a9;

  public static final int mobpower_banner_main_bg_selector = 0x7f0804aa;

  public static final int mobpower_common_icon_loading = 0x7f0804ab;

  public static final int mobpower_common_star = 0x7f0804ac;

  public static final int mobpower_common_star_gray = 0x7f0804ad;

  public static final int mobpower_component_shape_btn = 0x7f0804ae;

  public static final int mobpower_core_backward = 0x7f0804af;

  public static final int mobpower_core_cbox_selector = 0x7f0804b0;

  public static final int mobpower_core_ckbox = 0x7f0804b1;

  public static final int mobpower_core_close = 0x7f0804b2;

  public static final int mobpower_core_forward = 0x7f0804b3;

  public static final int mobpower_core_icon_close = 0x7f0804b4;

  public static final int mobpower_core_loading = 0x7f0804b5;

  public static final int mobpower_core_refresh = 0x7f0804b6;

  public static final int mobpower_core_unckbox = 0x7f0804b7;

  public static final int mobpower_interstitial_icon_close = 0x7f0804b8;

  /**
   * mute_to_unmute and unmute_to_mute are separate entries with distinct values, 0x7f0804c5 and
   * 0x7f080696; alphabetical order places them far apart in the file.
   */
  public static final int mute_to_unmute = 0x7f0804c5;

  /**
   * The twelve notification entries from here take consecutive values 0x7f0804c8 through
   * 0x7f0804d3, in the same order as their names.
   */
  public static final int notification_action_background = 0x7f0804c8;

  public static final int notification_bg = 0x7f0804c9;

  public static final int notification_bg_low = 0x7f0804ca;

  public static final int notification_bg_low_normal = 0x7f0804cb;

  public static final int notification_bg_low_pressed = 0x7f0804cc;

  public static final int notification_bg_normal = 0x7f0804cd;

  public static final int notification_bg_normal_pressed = 0x7f0804ce;

  public static final int notification_icon_background = 0x7f0804cf;

  public static final int notification_template_icon_bg = 0x7f0804d0;

  public static final int notification_template_icon_low_bg = 0x7f0804d1;

  public static final int notification_tile_bg = 0x7f0804d2;

  public static final int notify_panel_notification_icon_bg = 0x7f0804d3;

  public static final int ripple_bg = 0x7f0804e8;

  public static final int rounded_button = 0x7f0804eb;

  public static final int rounded_text_view_border = 0x7f0804ec;

  /**
   * From here to unmute_to_mute at the end, the 120 entries form one unbroken run from 0x7f08061f
   * to 0x7f080696, each value exactly one more than the previous; inserting a field in this
   * stretch in name order would need a value that keeps the run rising.
   */
  public static final int tt_ad_backup_bg_top_right = 0x7f08061f;

  public static final int tt_ad_backup_bk = 0x7f080620;

  public static final int tt_ad_backup_bk2 = 0x7f080621;

  public static final int tt_ad_cover_btn_begin_bg = 0x7f080622;

  public static final int tt_ad_cover_btn_draw_begin_bg = 0x7f080623;

  public static final int tt_ad_download_progress_bar_horizontal = 0x7f080624;

  public static final int tt_ad_logo = 0x7f080625;

  public static final int tt_ad_logo_background = 0x7f080626;

  public static final int tt_ad_logo_reward_full = 0x7f080627;

  public static final int tt_ad_logo_small = 0x7f080628;

  public static final int tt_ad_skip_btn_bg = 0x7f080629;

  public static final int tt_back_video = 0x7f08062a;

  public static final int tt_backup_btn_1 = 0x7f08062b;

  public static final int tt_backup_btn_2 = 0x7f08062c;

  public static final int tt_browser_download_selector = 0x7f08062d;

  public static final int tt_browser_progress_style = 0x7f08062e;

  public static final int tt_circle_solid_mian = 0x7f08062f;

  public static final int tt_close_move_detail = 0x7f080630;

  public static final int tt_close_move_details_normal = 0x7f080631;

  public static final int tt_close_move_details_pressed = 0x7f080632;

  public static final int tt_comment_tv = 0x7f080633;

  public static final int tt_custom_dialog_bg = 0x7f080634;

  public static final int tt_detail_video_btn_bg = 0x7f080635;

  public static final int tt_dislike_bottom_seletor = 0x7f080636;

  public static final int tt_dislike_cancle_bg_selector = 0x7f080637;

  public static final int tt_dislike_dialog_bg = 0x7f080638;

  public static final int tt_dislike_icon = 0x7f080639;

  public static final int tt_dislike_icon2 = 0x7f08063a;

  public static final int tt_dislike_middle_seletor = 0x7f08063b;

  public static final int tt_dislike_top_bg = 0x7f08063c;

  public static final int tt_dislike_top_seletor = 0x7f08063d;

  public static final int tt_download_corner_bg = 0x7f08063e;

  public static final int tt_draw_back_bg = 0x7f08063f;

  public static final int tt_enlarge_video = 0x7f080640;

  public static final int tt_forward_video = 0x7f080641;

  public static final int tt_install_bk = 0x7f080642;

  public static final int tt_install_btn_bk = 0x7f080643;

  public static final int tt_leftbackbutton_titlebar_photo_preview = 0x7f080644;

  public static final int tt_leftbackicon_selector = 0x7f080645;

  public static final int tt_leftbackicon_selector_for_dark = 0x7f080646;

  public static final int tt_lefterbackicon_titlebar = 0x7f080647;

  public static final int tt_lefterbackicon_titlebar_for_dark = 0x7f080648;

  public static final int tt_lefterbackicon_titlebar_press = 0x7f080649;

  public static final int tt_lefterbackicon_titlebar_press_for_dark = 0x7f08064a;

  public static final int tt_mute = 0x7f08064b;

  public static final int tt_mute_btn_bg = 0x7f08064c;

  public static final int tt_new_pause_video = 0x7f08064d;

  public static final int tt_new_pause_video_press = 0x7f08064e;

  public static final int tt_new_play_video = 0x7f08064f;

  public static final int tt_normalscreen_loading = 0x7f080650;

  public static final int tt_pangle_ad_banner_logo_bg = 0x7f080651;

  public static final int tt_pangle_ad_close_btn_bg = 0x7f080652;

  public static final int tt_pangle_ad_close_drawable = 0x7f080653;

  public static final int tt_pangle_ad_logo_bg = 0x7f080654;

  public static final int tt_pangle_ad_mute_btn_bg = 0x7f080655;

  public static final int tt_pangle_ad_ratingbar_style = 0x7f080656;

  public static final int tt_pangle_banner_btn_bg = 0x7f080657;

  public static final int tt_pangle_btn_bg = 0x7f080658;

  public static final int tt_pangle_close_icon = 0x7f080659;

  public static final int tt_pangle_logo = 0x7f08065a;

  public static final int tt_pangle_logo_red = 0x7f08065b;

  public static final int tt_pangle_star_empty_bg = 0x7f08065c;

  public static final int tt_pangle_star_full_bg = 0x7f08065d;

  public static final int tt_play_movebar_textpage = 0x7f08065e;

  public static final int tt_playable_btn_bk = 0x7f08065f;

  public static final int tt_playable_progress_style = 0x7f080660;

  public static final int tt_privacy_back_icon = 0x7f080661;

  public static final int tt_privacy_bg = 0x7f080662;

  public static final int tt_privacy_btn_bg = 0x7f080663;

  public static final int tt_privacy_webview_bg = 0x7f080664;

  public static final int tt_refreshing_video_textpage = 0x7f080665;

  public static final int tt_refreshing_video_textpage_normal = 0x7f080666;

  public static final int tt_refreshing_video_textpage_pressed = 0x7f080667;

  public static final int tt_reward_countdown_bg = 0x7f080668;

  public static final int tt_reward_dislike_icon = 0x7f080669;

  public static final int tt_reward_full_new_bar_bg = 0x7f08066a;

  public static final int tt_reward_full_new_bar_btn_bg = 0x7f08066b;

  public static final int tt_reward_full_video_backup_btn_bg = 0x7f08066c;

  public static final int tt_reward_video_download_btn_bg = 0x7f08066d;

  public static final int tt_seek_progress = 0x7f08066e;

  public static final int tt_seek_thumb = 0x7f08066f;

  public static final int tt_seek_thumb_fullscreen = 0x7f080670;

  public static final int tt_seek_thumb_fullscreen_press = 0x7f080671;

  public static final int tt_seek_thumb_fullscreen_selector = 0x7f080672;

  public static final int tt_seek_thumb_normal = 0x7f080673;

  public static final int tt_seek_thumb_press = 0x7f080674;

  public static final int tt_shadow_btn_back = 0x7f080675;

  public static final int tt_shadow_btn_back_withoutnight = 0x7f080676;

  public static final int tt_shadow_fullscreen_top = 0x7f080677;

  public static final int tt_shadow_lefterback_titlebar = 0x7f080678;

  public static final int tt_shadow_lefterback_titlebar_press = 0x7f080679;

  public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 0x7f08067a;

  public static final int tt_shadow_lefterback_titlebar_withoutnight = 0x7f08067b;

  public static final int tt_shrink_fullscreen = 0x7f08067c;

  public static final int tt_shrink_video = 0x7f08067d;

  public static final int tt_skip_text_bg = 0x7f08067e;

  public static final int tt_splash_mute = 0x7f08067f;

  public static final int tt_splash_unmute = 0x7f080680;

  public static final int tt_star_empty_bg = 0x7f080681;

  public static final int tt_star_full_bg = 0x7f080682;

  public static final int tt_stop_movebar_textpage = 0x7f080683;

  public static final int tt_suggestion_logo = 0x7f080684;

  public static final int tt_titlebar_close = 0x7f080685;

  public static final int tt_titlebar_close_drawable = 0x7f080686;

  public static final int tt_titlebar_close_for_dark = 0x7f080687;

  public static final int tt_titlebar_close_press = 0x7f080688;

  public static final int tt_titlebar_close_press_for_dark = 0x7f080689;

  public static final int tt_titlebar_close_seletor = 0x7f08068a;

  public static final int tt_titlebar_close_seletor_for_dark = 0x7f08068b;

  public static final int tt_unmute = 0x7f08068c;

  public static final int tt_video_black_desc_gradient = 0x7f08068d;

  public static final int tt_video_close = 0x7f08068e;

  public static final int tt_video_close_drawable = 0x7f08068f;

  public static final int tt_video_loading_progress_bar = 0x7f080690;

  public static final int tt_video_progress = 0x7f080691;

  public static final int tt_video_progress_drawable = 0x7f080692;

  public static final int tt_video_traffic_continue_play_bg = 0x7f080693;

  public static final int tt_white_lefterbackicon_titlebar = 0x7f080694;

  public static final int tt_white_lefterbackicon_titlebar_press = 0x7f080695;

  public static final int unmute_to_mute = 0x7f080696;

  static {
    // Runs once when the class is initialized, giving the blank finals their values; 0x7f080402
    // sits between ic_checkupdate_top at 0x7f0803b8 and icon_ufo_interstitial_button at
    // 0x7f08045d, so the name-to-value order still holds.
    icon = 0x7f080402;
    // 0x7f080469 falls between icon_ufo_interstitial_close at 0x7f08045e and image_update at
    // 0x7f08046a; dropping this assignment would stop compilation, because a blank static final
    // must be definitely assigned by the end of the static initializers.
    image = 0x7f080469;
  }

  /**
   * Private and empty so no instance can be created; the class carries only static data, and code
   * reads it only through static field references.
   */
  private R$drawable() {
  }
}
