/*
 * Holds a flat table of public static final int constants, one per string-resource name, in a
 * final class that cannot be subclassed or instantiated from outside. Callers read a field by name
 * and pass the int to whatever lookup consumes it. The class has no methods, no mutable state and
 * no required call order. Fields are declared in ASCII order of their names, and their values rise
 * strictly in that same order. Every field is a compile-time constant, so the Java compiler copies
 * its value into each class that reads it, and editing a value here does not reach already
 * compiled callers until they are rebuilt.
 */
package com.cydelor.advanceditor.editbase;

/**
 * Together with the private constructor at the end, final makes this a pure holder: nothing can
 * extend it, and all access goes through the static fields. The values are not contiguous; for
 * example, the first run ends at 2131951658 and the next field is 2131951663. Code must therefore
 * never derive one identifier from another by adding an offset, and should always name the field.
 */
public final class R$string {
    /**
     * The abc_ entries form one unbroken run of 27 fields, from 2131951632 to 2131951658, each one
     * above the previous. Their order follows ASCII, so abc_activity_chooser_view_see_all precedes
     * abc_activitychooserview_choose_application because '_' sorts before 'c'.
     */
    public static final int abc_action_bar_home_description = 2131951632;
    public static final int abc_action_bar_up_description = 2131951633;
    public static final int abc_action_menu_overflow_description = 2131951634;
    public static final int abc_action_mode_done = 2131951635;
    public static final int abc_activity_chooser_view_see_all = 2131951636;
    public static final int abc_activitychooserview_choose_application = 2131951637;
    public static final int abc_capital_off = 2131951638;
    public static final int abc_capital_on = 2131951639;
    public static final int abc_menu_alt_shortcut_label = 2131951640;
    public static final int abc_menu_ctrl_shortcut_label = 2131951641;
    public static final int abc_menu_delete_shortcut_label = 2131951642;
    public static final int abc_menu_enter_shortcut_label = 2131951643;
    public static final int abc_menu_function_shortcut_label = 2131951644;
    public static final int abc_menu_meta_shortcut_label = 2131951645;
    public static final int abc_menu_shift_shortcut_label = 2131951646;
    public static final int abc_menu_space_shortcut_label = 2131951647;
    public static final int abc_menu_sym_shortcut_label = 2131951648;
    public static final int abc_prepend_shortcut_label = 2131951649;
    public static final int abc_search_hint = 2131951650;
    public static final int abc_searchview_description_clear = 2131951651;
    public static final int abc_searchview_description_query = 2131951652;
    public static final int abc_searchview_description_search = 2131951653;
    public static final int abc_searchview_description_submit = 2131951654;
    public static final int abc_searchview_description_voice = 2131951655;
    public static final int abc_shareactionprovider_share_with = 2131951656;
    public static final int abc_shareactionprovider_share_with_application = 2131951657;
    public static final int abc_toolbar_collapse_description = 2131951658;
    /**
     * The adedit_ prefix starts here. Digits sort before letters, and uppercase letters before
     * lowercase, so adedit_16_9 comes first, the adedit_Edit_ names follow, and adedit_adjust_size
     * comes only after them. Java names are case-sensitive, so a lowercase spelling of any of
     * these would be a different field.
     */
    public static final int adedit_16_9 = 2131951663;
    public static final int adedit_1_1 = 2131951664;
    public static final int adedit_3_4 = 2131951665;
    public static final int adedit_4_3 = 2131951666;
    public static final int adedit_4_5 = 2131951667;
    public static final int adedit_9_16 = 2131951668;
    public static final int adedit_Edit_Blur = 2131951669;
    public static final int adedit_Edit_Blur_Linear = 2131951670;
    public static final int adedit_Edit_Blur_Radial = 2131951671;
    public static final int adedit_Edit_Blur_off = 2131951672;
    public static final int adedit_Edit_Fade = 2131951673;
    public static final int adedit_Edit_Saturation = 2131951674;
    public static final int adedit_Edit_Sharpen = 2131951675;
    public static final int adedit_Edit_Temperature = 2131951676;
    public static final int adedit_Edit_brightness = 2131951677;
    public static final int adedit_Edit_contrast = 2131951678;
    public static final int adedit_Edit_enhance = 2131951679;
    public static final int adedit_Edit_vignette = 2131951680;
    public static final int adedit_adjust_size = 2131951681;
    public static final int adedit_adv_editor_crop_rect_0 = 2131951682;
    public static final int adedit_adv_editor_text_add = 2131951683;
    public static final int adedit_adv_editor_view_free = 2131951684;
    public static final int adedit_body_abs = 2131951685;
    public static final int adedit_body_breast = 2131951686;
    public static final int adedit_body_female = 2131951687;
    public static final int adedit_body_male = 2131951688;
    public static final int adedit_body_pecs = 2131951689;
    public static final int adedit_body_taller = 2131951690;
    public static final int adedit_body_taller_area = 2131951691;
    public static final int adedit_body_waist = 2131951692;
    public static final int adedit_boken_heart = 2131951693;
    public static final int adedit_boken_hexagon = 2131951694;
    public static final int adedit_boken_round = 2131951695;
    public static final int adedit_boken_triangle = 2131951696;
    /**
     * After adedit_camera_makeup_none at 2131951697, the next field holds 2131951700. This is one
     * of several gaps in this group, another sign that neighbouring names need not have
     * neighbouring values.
     */
    public static final int adedit_camera_makeup_none = 2131951697;
    public static final int adedit_common_network_error = 2131951700;
    public static final int adedit_deblemish_info1 = 2131951703;
    public static final int adedit_deblemish_info2 = 2131951704;
    public static final int adedit_deep_colour = 2131951706;
    /**
     * adedit_dialog_cancel (2131951707) and the later dialog_cancel (2131952209) share a suffix
     * but are distinct constants. Picking the wrong one compiles without error and simply yields
     * the other identifier.
     */
    public static final int adedit_dialog_cancel = 2131951707;
    public static final int adedit_dialog_confirm = 2131951708;
    public static final int adedit_edit_eraser = 2131951710;
    public static final int adedit_edit_help = 2131951711;
    public static final int adedit_editbeauty_auto = 2131951712;
    public static final int adedit_editbeauty_manual = 2131951713;
    public static final int adedit_editbeauty_manual2auto_lint = 2131951714;
    public static final int adedit_editbeauty_manualcourse = 2131951715;
    public static final int adedit_editbeauty_manualeraser = 2131951716;
    public static final int adedit_editbeauty_manualmove = 2131951717;
    public static final int adedit_editbeauty_manualsmooth = 2131951718;
    public static final int adedit_editbeauty_manualsmoother = 2131951719;
    public static final int adedit_editbeauty_manualwhiteteeth = 2131951720;
    public static final int adedit_edt_dlg_wait = 2131951721;
    /**
     * The adedit_edt_ fields sort by their third segment: dlg before lbl before lnl before tst.
     * adedit_edt_lbl_white (2131951744) and adedit_edt_lnl_quitmsg (2131951745) are therefore
     * adjacent even though their names look alike.
     */
    public static final int adedit_edt_lbl_boken = 2131951725;
    public static final int adedit_edt_lbl_color = 2131951726;
    public static final int adedit_edt_lbl_crop = 2131951727;
    public static final int adedit_edt_lbl_deblemish = 2131951728;
    public static final int adedit_edt_lbl_enlargeeyes = 2131951729;
    public static final int adedit_edt_lbl_facetrim = 2131951730;
    public static final int adedit_edt_lbl_filter = 2131951731;
    public static final int adedit_edt_lbl_fleckerremove = 2131951732;
    public static final int adedit_edt_lbl_graffiti = 2131951733;
    public static final int adedit_edt_lbl_noface = 2131951734;
    public static final int adedit_edt_lbl_particle = 2131951735;
    public static final int adedit_edt_lbl_reshape = 2131951736;
    public static final int adedit_edt_lbl_reshape_refine = 2131951737;
    public static final int adedit_edt_lbl_reshape_reshape = 2131951738;
    public static final int adedit_edt_lbl_rotate = 2131951739;
    public static final int adedit_edt_lbl_soften = 2131951740;
    public static final int adedit_edt_lbl_stamp = 2131951741;
    public static final int adedit_edt_lbl_text = 2131951742;
    public static final int adedit_edt_lbl_thinofwing = 2131951743;
    public static final int adedit_edt_lbl_white = 2131951744;
    public static final int adedit_edt_lnl_quitmsg = 2131951745;
    public static final int adedit_edt_tst_stamp_exceed_limit = 2131951746;
    public static final int adedit_effect_limit_toast = 2131951747;
    public static final int adedit_eye_bag1 = 2131951748;
    public static final int adedit_eye_bright = 2131951749;
    public static final int adedit_file_save_failed = 2131951750;
    public static final int adedit_filter_shop_more = 2131951751;
    public static final int adedit_horizontal = 2131951752;
    public static final int adedit_left_90 = 2131951753;
    public static final int adedit_ligth_colour = 2131951754;
    public static final int adedit_makeup_blush = 2131951755;
    public static final int adedit_makeup_eyebrow = 2131951756;
    public static final int adedit_makeup_eyeshadow = 2131951757;
    public static final int adedit_makeup_lipstick = 2131951758;
    public static final int adedit_makeup_name = 2131951759;
    public static final int adedit_makeup_style = 2131951760;
    public static final int adedit_makeup_trimming = 2131951761;
    public static final int adedit_no_detect_confirm = 2131951762;
    public static final int adedit_no_detect_tips = 2131951763;
    public static final int adedit_no_sd_tips = 2131951764;
    public static final int adedit_qudou_txt = 2131951767;
    public static final int adedit_request_permission_show_title = 2131951768;
    public static final int adedit_reshape_manual = 2131951769;
    public static final int adedit_right_90 = 2131951770;
    public static final int adedit_sns_msg_network_unavailable = 2131951774;
    public static final int adedit_subscribe_guide = 2131951776;
    public static final int adedit_teeth_white = 2131951777;
    public static final int adedit_tips_text = 2131951780;
    public static final int adedit_vertical = 2131951785;
    /**
     * The fields between the two editor prefixes keep the name order, so androidx_startup and
     * app_name fall after every adedit_ entry and before every edt_lbl_ entry. The value jumps
     * here from 2131951842 to 2131952080.
     */
    public static final int androidx_startup = 2131951842;
    public static final int app_name = 2131952080;
    public static final int common_google_play_services_unknown_issue = 2131952183;
    public static final int dialog_cancel = 2131952209;
    /**
     * The four dialog_update_ fields are consecutive, from 2131952233 to 2131952236.
     * dialog_cancel, just above them, sits well below at 2131952209.
     */
    public static final int dialog_update_available = 2131952233;
    public static final int dialog_update_install = 2131952234;
    public static final int dialog_update_lastestversion = 2131952235;
    public static final int dialog_update_localversion = 2131952236;
    /**
     * The edt_lbl_ group lists every capitalised suffix first, from Adjust through Waist_toast,
     * then the lowercase ones from auto onward, as ASCII order places uppercase before lowercase.
     * A bare name such as edt_lbl_Adjust comes before its longer forms such as
     * edt_lbl_Adjust_Brightness because it is their prefix.
     */
    public static final int edt_lbl_Adjust = 2131952274;
    public static final int edt_lbl_Adjust_Brightness = 2131952275;
    public static final int edt_lbl_Adjust_Color_temp = 2131952276;
    public static final int edt_lbl_Adjust_Contrast = 2131952277;
    public static final int edt_lbl_Adjust_Fade = 2131952278;
    public static final int edt_lbl_Adjust_Remover = 2131952279;
    public static final int edt_lbl_Adjust_Remover_Size = 2131952280;
    public static final int edt_lbl_Adjust_Saturation = 2131952281;
    public static final int edt_lbl_Adjust_Sharpen = 2131952282;
    public static final int edt_lbl_Adjust_Vignette = 2131952283;
    public static final int edt_lbl_Background = 2131952284;
    public static final int edt_lbl_Blur = 2131952285;
    public static final int edt_lbl_Body_Abs = 2131952286;
    public static final int edt_lbl_Body_Breast = 2131952287;
    public static final int edt_lbl_Body_Man = 2131952288;
    public static final int edt_lbl_Body_Pecs = 2131952289;
    public static final int edt_lbl_Body_Size = 2131952290;
    public static final int edt_lbl_Body_Taller = 2131952291;
    public static final int edt_lbl_Body_Waist = 2131952292;
    public static final int edt_lbl_Body_Woman = 2131952293;
    public static final int edt_lbl_Body_tuner = 2131952294;
    /**
     * edt_lbl_Boken (2131952295) is a separate constant from adedit_edt_lbl_boken (2131951725) and
     * from the adedit_boken_ series. Similar spellings across prefixes never share a value in this
     * table.
     */
    public static final int edt_lbl_Boken = 2131952295;
    public static final int edt_lbl_Brighten_toast = 2131952296;
    public static final int edt_lbl_Crop = 2131952297;
    public static final int edt_lbl_Crop_1_90 = 2131952298;
    public static final int edt_lbl_Crop_2_90 = 2131952299;
    public static final int edt_lbl_Crop_Crop = 2131952300;
    public static final int edt_lbl_Crop_Custom = 2131952301;
    public static final int edt_lbl_Crop_Frip = 2131952302;
    public static final int edt_lbl_Crop_Reset = 2131952303;
    public static final int edt_lbl_Crop_Rotate = 2131952304;
    public static final int edt_lbl_Crop_Vertical = 2131952305;
    public static final int edt_lbl_Dynamic = 2131952307;
    public static final int edt_lbl_Heart = 2131952308;
    public static final int edt_lbl_Linear = 2131952309;
    public static final int edt_lbl_Makeup = 2131952310;
    public static final int edt_lbl_Makeup_Blusher = 2131952311;
    public static final int edt_lbl_Makeup_Contour = 2131952312;
    public static final int edt_lbl_Makeup_Eye = 2131952313;
    public static final int edt_lbl_Makeup_Eyebrow = 2131952314;
    public static final int edt_lbl_Makeup_Lipstick = 2131952315;
    public static final int edt_lbl_Makeup_Style = 2131952316;
    public static final int edt_lbl_Manual = 2131952317;
    public static final int edt_lbl_Manual_Brighten = 2131952318;
    public static final int edt_lbl_Manual_Eraster = 2131952319;
    public static final int edt_lbl_Manual_Move = 2131952320;
    public static final int edt_lbl_Manual_Reshape = 2131952321;
    public static final int edt_lbl_Manual_Retouch = 2131952322;
    public static final int edt_lbl_Manual_Smooth = 2131952323;
    public static final int edt_lbl_Manual_Smoother = 2131952324;
    public static final int edt_lbl_Manual_Whitening = 2131952325;
    public static final int edt_lbl_Off = 2131952326;
    public static final int edt_lbl_Radial = 2131952327;
    public static final int edt_lbl_Smooth_toast = 2131952328;
    public static final int edt_lbl_Static = 2131952329;
    public static final int edt_lbl_Swipe_left = 2131952330;
    public static final int edt_lbl_Waist_toast = 2131952331;
    /**
     * edt_lbl_auto (2131952332) opens the lowercase block. Its underscore-suffixed forms follow
     * directly, from 2131952333 to 2131952339, because the shorter name is a prefix of each of
     * them.
     */
    public static final int edt_lbl_auto = 2131952332;
    public static final int edt_lbl_auto_Dark_circle = 2131952333;
    public static final int edt_lbl_auto_Freckle = 2131952334;
    public static final int edt_lbl_auto_Narrow = 2131952335;
    public static final int edt_lbl_auto_Resize = 2131952336;
    public static final int edt_lbl_auto_Slim = 2131952337;
    public static final int edt_lbl_auto_Smooth = 2131952338;
    public static final int edt_lbl_auto_Tone = 2131952339;
    public static final int edt_lbl_be_stretched = 2131952340;
    public static final int edt_lbl_blur_toast = 2131952342;
    public static final int edt_lbl_body_toast = 2131952343;
    /**
     * Three crop names exist with three values: adedit_edt_lbl_crop is 2131951727, edt_lbl_Crop is
     * 2131952297 and this edt_lbl_crop is 2131952344. Only the case of one letter separates the
     * last two, so check the exact spelling when changing a reference.
     */
    public static final int edt_lbl_crop = 2131952344;
    public static final int edt_lbl_editor = 2131952345;
    public static final int edt_lbl_erase_toast = 2131952346;
    public static final int edt_lbl_filter = 2131952347;
    public static final int edt_lbl_font = 2131952348;
    public static final int edt_lbl_graffiti = 2131952349;
    public static final int edt_lbl_hexagon = 2131952350;
    public static final int edt_lbl_human = 2131952351;
    public static final int edt_lbl_inpaint_toast = 2131952352;
    public static final int edt_lbl_not_brightening = 2131952354;
    public static final int edt_lbl_one_click = 2131952355;
    public static final int edt_lbl_particle = 2131952356;
    public static final int edt_lbl_reshape = 2131952357;
    public static final int edt_lbl_rotate = 2131952358;
    /**
     * edt_lbl_rotate precedes edt_lbl_round because "rot" sorts before "rou"; the values
     * 2131952358 and 2131952359 follow that order.
     */
    public static final int edt_lbl_round = 2131952359;
    public static final int edt_lbl_sticker = 2131952360;
    public static final int edt_lbl_template = 2131952361;
    public static final int edt_lbl_triangle = 2131952362;
    /**
     * The last three fields jump well past the edt_lbl_ range, from 2131952362 to 2131952712, yet
     * still keep the strictly rising order.
     */
    public static final int search_menu_title = 2131952712;
    public static final int status_bar_notification_info_overflow = 2131952836;
    public static final int text_not_installed_market_app = 2131952964;

    /**
     * The private constructor blocks instantiation from outside the class. With no instance
     * members, an object of this type would offer nothing beyond the static fields.
     */
    private R$string() {}
}
