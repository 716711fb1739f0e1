/*
 * Binds the day_item layout, whose root is a MaterialCardView holding a checkbox and a title. bind
 * treats the root itself as baseLayout and looks up only the two children, so baseLayout and
 * getRoot() are the same object. The inflate overloads build the tree and delegate to bind.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.card.MaterialCardView;

public final class DayItemBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    /**
     * Not found by id: bind fills it with the root view, giving the card a second, public handle.
     */
    @NonNull
    public final MaterialCardView baseLayout;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final TextView title;

    private DayItemBinding(@NonNull MaterialCardView rootView,
                           @NonNull MaterialCardView baseLayout, @NonNull CheckBox checkbox,
                           @NonNull TextView title) {
        this.rootView = rootView;
        this.baseLayout = baseLayout;
        this.checkbox = checkbox;
        this.title = title;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DayItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DayItemBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps attaching under this method's control; with attachToParent true the
        // parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.day_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DayItemBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root that is not a MaterialCardView fails with
        // ClassCastException even when both children exist.
        MaterialCardView baseLayout = (MaterialCardView) rootView;

        int id;
        missingId: {
            // id is updated before each lookup so the code after the block can report exactly
            // which one returned null; checkbox is checked before title.
            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new DayItemBinding((MaterialCardView) rootView, baseLayout, checkbox, title);
        }
        // getResourceName converts the failing id to its name for the NullPointerException
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
