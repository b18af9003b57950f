/*
 * Inflates R.layout.edit_menu, or wraps an already inflated root, finds its four required child
 * views by ID and keeps them in public final fields. Each lookup goes through require, so a layout
 * missing any of them fails at bind time with an exception naming the ID, rather than later
 * through a null field.
 */
package com.cydelor.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.fx.R;

/** Binding for R.layout.edit_menu: the edit and delete rows of the pop menu. */
public final class EditMenuBinding {
    private final View root;
    public final View editView;
    public final View deleteView;
    public final ImageView iconView;
    public final TextView tvDelete;

    private EditMenuBinding(View root, View editView, View deleteView, ImageView iconView, TextView tvDelete) {
        this.root = root;
        this.editView = editView;
        this.deleteView = deleteView;
        this.iconView = iconView;
        this.tvDelete = tvDelete;
    }

    public View getRoot() {
        return root;
    }

    public static EditMenuBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the root gets no layout parameters
        // from a parent.
        return inflate(inflater, null, false);
    }

    public static EditMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the root afterwards, so attachToParent with a null
        // parent throws a NullPointerException at addView.
        View root = inflater.inflate(R.layout.edit_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EditMenuBinding bind(View root) {
        View editView = require(root, R.id.edit_view, "edit_view");
        View deleteView = require(root, R.id.delete_view, "delete_view");
        ImageView iconView = require(root, R.id.icon_view, "icon_view");
        TextView tvDelete = require(root, R.id.tv_delete, "tv_delete");
        return new EditMenuBinding(root, editView, deleteView, iconView, tvDelete);
    }

    private static <T extends View> T require(View root, int id, String name) {
        // findViewById's generic result is not checked here; a view of another class under that ID
        // fails with a ClassCastException where bind assigns it.
        T view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return view;
    }
}
