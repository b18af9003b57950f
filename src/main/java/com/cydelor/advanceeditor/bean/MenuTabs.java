package com.cydelor.advanceeditor.bean;

import com.cydelor.advanceeditor.R;

/** The main editor menu and the submenus that its portrait, edit and sticker tabs open. */
public final class MenuTabs {
    private MenuTabs() {
    }

    public static final MenuItemBean[] mainItems = {
            item(R.id.editor_button_human, R.string.adedit_menu_portrait),
            item(R.id.editor_button_editor, R.string.adedit_menu_edit),
            item(R.id.editor_button_filter, R.string.adedit_menu_filter),
            item(R.id.editor_button_sticker, R.string.adedit_menu_sticker),
            item(R.id.editor_button_font, R.string.adedit_menu_text),
            item(R.id.editor_button_graffiti, R.string.adedit_menu_brush),
            item(R.id.editor_button_magic, R.string.adedit_menu_magic),
            item(R.id.editor_button_template, R.string.adedit_menu_template),
    };

    public static final MenuItemBean[] portraitItems = {
            item(R.id.editor_button_one_key_beauty, R.string.adedit_menu_one_key_beauty),
            item(R.id.editor_button_auto_beauty, R.string.adedit_menu_auto_beauty),
            item(R.id.editor_button_manual_beauty, R.string.adedit_menu_manual_beauty),
            item(R.id.editor_button_makeup, R.string.adedit_menu_makeup),
            item(R.id.editor_button_reshape, R.string.adedit_menu_reshape),
            item(R.id.editor_button_brighteyes, R.string.adedit_menu_bright_eyes),
            item(R.id.editor_button_facesoften, R.string.adedit_menu_face_soften),
            item(R.id.editor_button_teethwhiten, R.string.adedit_menu_teeth_whiten),
    };

    public static final MenuItemBean[] editItems = {
            item(R.id.editor_button_crop, R.string.adedit_menu_crop),
            item(R.id.editor_button_rotate, R.string.adedit_menu_rotate),
            item(R.id.editor_button_enhance, R.string.adedit_menu_enhance),
            item(R.id.editor_button_inpaint, R.string.adedit_menu_remover),
            item(R.id.editor_button_background, R.string.adedit_menu_background),
            item(R.id.editor_button_boken, R.string.adedit_menu_bokeh),
            item(R.id.editor_button_blur, R.string.adedit_menu_blur),
    };

    public static final MenuItemBean[] stickerItems = {
            item(R.id.editor_button_dynamic_sticker, R.string.adedit_menu_dynamic_sticker),
            item(R.id.editor_button_stamp, R.string.adedit_menu_stamp),
    };

    private static MenuItemBean item(int id, int text) {
        return new MenuItemBean(id, R.drawable.adedit_menu_icon, text);
    }
}
