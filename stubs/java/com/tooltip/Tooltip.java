/*
 * Shows a tooltip as soon as Builder.show() runs: the constructor lays out a TextView with the
 * builder's settings and 8dp padding, then drops a non-focusable PopupWindow from the anchor. Only
 * TOP, START/LEFT and END/RIGHT move it; BOTTOM and other gravities leave it under the anchor's
 * left edge.
 */
package com.tooltip;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for com.tooltip.Tooltip (the served artifact lacks Builder.setDrawableStart/setDrawablePadding,
 * which Util.MostrarDica calls): a PopupWindow with the text, icon, colours, padding and corner radius,
 * shown beside the anchor view. Only the members the app calls.
 */
public final class Tooltip {

    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        View anchor = builder.anchor;
        TextView texto = new TextView(anchor.getContext());
        texto.setText(builder.text);
        texto.setTextColor(builder.textColor);
        texto.setCompoundDrawablesRelativeWithIntrinsicBounds(builder.drawableStart, 0, 0, 0);
        texto.setCompoundDrawablePadding(builder.drawablePadding);
        int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        texto.setPadding(padding, padding, padding, padding);
        GradientDrawable fundo = new GradientDrawable();
        fundo.setColor(builder.backgroundColor);
        fundo.setCornerRadius(builder.cornerRadius);
        texto.setBackground(fundo);
        popup = new PopupWindow(texto, -2, -2, false);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            texto.setOnClickListener(v -> popup.dismiss());
        }
        texto.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = 0, y = 0;
        switch (builder.gravity) {
            case Gravity.TOP: y = -anchor.getHeight() - texto.getMeasuredHeight(); break;
            case Gravity.START: case Gravity.LEFT: x = -texto.getMeasuredWidth(); y = -anchor.getHeight(); break;
            case Gravity.END: case Gravity.RIGHT: x = anchor.getWidth(); y = -anchor.getHeight(); break;
        }
        popup.showAsDropDown(anchor, x, y);
    }

    public static final class Builder {
        private final View anchor;
        private CharSequence text;
        private boolean cancelable, dismissOnClick;
        private int gravity = Gravity.BOTTOM, drawableStart, backgroundColor, textColor, drawablePadding;
        private float cornerRadius;

        public Builder(View anchor) { this.anchor = anchor; }

        public Builder setText(CharSequence text) { this.text = text; return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder setDismissOnClick(boolean dismissOnClick) { this.dismissOnClick = dismissOnClick; return this; }

        public Builder setGravity(int gravity) { this.gravity = gravity; return this; }

        public Builder setDrawableStart(int drawableStart) { this.drawableStart = drawableStart; return this; }

        public Builder setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }

        public Builder setTextColor(int textColor) { this.textColor = textColor; return this; }

        public Builder setDrawablePadding(int drawablePadding) { this.drawablePadding = drawablePadding; return this; }

        public Builder setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; return this; }

        public Tooltip show() { return new Tooltip(this); }
    }
}
