package com.meldetor.permission.base.model;

import android.content.Context;

/**
 * Builds a {@link PermissionModel}; string and colour resources are read from the context.
 */
public class a_2 {

    private final Context context;
    private final PermissionModel model = new PermissionModel();

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /**
     * The permission the page asks for.
     */
    public a_2 a(String permission) {
        model.permission = permission;
        return this;
    }

    /**
     * Whether the page may be left without the permission.
     */
    public a_2 a(boolean canSkip) {
        model.canSkip = canSkip;
        return this;
    }

    /**
     * The page's image.
     */
    public a_2 a(int imageRes) {
        model.image = imageRes;
        return this;
    }

    /**
     * The title text.
     */
    public a_2 b(String title) {
        model.title = title;
        return this;
    }

    /**
     * The background colour resource.
     */
    public a_2 b(int colorRes) {
        model.background = context.getResources().getColor(colorRes);
        return this;
    }

    /**
     * The text colour.
     */
    public a_2 c(int color) {
        model.textColor = color;
        return this;
    }

    /**
     * The explanation shown after a denial.
     */
    public a_2 e(int explanationRes) {
        model.explanation = context.getString(explanationRes);
        return this;
    }

    /**
     * The icon of the button that skips the page.
     */
    public a_2 f(int nextIconRes) {
        model.nextIcon = nextIconRes;
        return this;
    }

    /**
     * The icon of the button that goes back a page.
     */
    public a_2 g(int previousIconRes) {
        model.previousIcon = previousIconRes;
        return this;
    }

    /**
     * The background of the ask button.
     */
    public a_2 h(int askBackgroundRes) {
        model.askBackground = askBackgroundRes;
        return this;
    }

    /**
     * The message resource.
     */
    public a_2 i(int messageRes) {
        model.message = context.getString(messageRes);
        return this;
    }

    /**
     * The title resource.
     */
    public a_2 j(int titleRes) {
        model.title = context.getString(titleRes);
        return this;
    }

    public PermissionModel a() {
        return model;
    }
}
