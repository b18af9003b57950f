/*
 * Parses a sample layout.json with Gson and four interface adapters, then checks that layers,
 * refs, actions, text properties, rects and the font list come through with their types, and that
 * ActionType.fromType maps type names to constants and gives null for unknown or null names.
 */
package com.calnonex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.base.component.static_edit.icellview.IProperty;
import com.calnonex.component.base.component.static_edit.icellview.IRef;
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
import com.calnonex.component.staticedit.bean.Layer;
import com.calnonex.component.staticedit.bean.Layout;
import com.calnonex.component.staticedit.bean.Ref;
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter;
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter;
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter;
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** A template's layout.json read with the adapters the static edit component registers. */
public class StaticEditTemplateTest {
    private static Gson gson() {
        // Gson cannot create interface instances on its own, so each interface gets an adapter
        // that builds a concrete bean.
        return new GsonBuilder()
                .registerTypeAdapter(IRef.class, new RefTypeAdapter())
                .registerTypeAdapter(IAction.class, new ActionTypeAdapter())
                .registerTypeAdapter(ITextInfo.class, new TextInfoTypeAdapter())
                .registerTypeAdapter(IProperty.class, new PropertyTypeAdapter())
                .create();
    }

    @Test
    public void layoutJsonBecomesLayersWithRefsActionsAndText() {
        // The first layer is media with one ref and one action; the second is text with a rect,
        // properties and text info; AE_FT lists fonts by name and path.
        String json = "{\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"duration\":3000,"
                + "\"refs\":[{\"id\":\"2\",\"type\":\"transition\"}],"
                + "\"actions\":[{\"type\":\"segment\",\"needFace\":true}]},"
                + "{\"id\":\"2\",\"type\":\"text\",\"rect\":[0.1,0.2,0.3,0.8],"
                + "\"property\":{\"text\":\"Hi\",\"font_size\":0.05,\"gravity\":\"center\"},"
                + "\"text_info\":{\"font_name\":\"Roboto\"}}],"
                + "\"AE_FT\":[{\"name\":\"Roboto\",\"path\":\"fonts/roboto.ttf\"}]}";
        // Refs, actions, text info and properties go through the adapters registered above.
        Layout layout = gson().fromJson(json, Layout.class);

        assertEquals(2, layout.getLayers().size());
        Layer media = layout.getLayers().get(0);
        assertEquals(1, media.getEditable());
        // duration is read as a long, so 3000 compares as 3000L.
        assertEquals(3000L, media.getDuration());
        // The ref adapter returns the concrete Ref bean.
        assertTrue(media.getRefs().get(0) instanceof Ref);
        assertEquals("transition", media.getRefs().get(0).getType());
        IAction action = media.getActions().get(0);
        // The action keeps its type as a string; fromType turns "segment" into the SEGMENT
        // constant.
        assertEquals(ActionType.SEGMENT, ActionType.fromType(action.getType()));
        assertEquals(Boolean.TRUE, action.getNeedFace());

        Layer text = layout.getLayers().get(1);
        assertEquals("Hi", text.getProperty().getText());
        // font_size is a fraction read as a float, compared with a small tolerance.
        assertEquals(0.05f, text.getProperty().getFont_size(), 1e-6f);
        assertEquals("Roboto", text.getText_info().getFont_name());
        // rect holds four fractions; index 3 here is 0.8.
        assertEquals(0.8f, text.getRect().get(3), 1e-6f);
        assertEquals("fonts/roboto.ttf", layout.getAE_FT().get(0).getPath());
    }

    @Test
    public void unknownActionTypeIsNoActionType() {
        assertNull(ActionType.fromType("no_such_action"));
        assertNull(ActionType.fromType(null));
        // Each constant's own type string maps back to that constant.
        assertEquals(ActionType.VIDEO_SEGMENT, ActionType.fromType(ActionType.VIDEO_SEGMENT.getType()));
    }
}
