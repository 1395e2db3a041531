package com.meldetor.permission.base.model;

import android.content.Context;

/**
 * Builds a {@link PermissionModel}; string and colour resources are read from the context.
 */
public class PermissionModelBuilder {

    private final Context context;
    /**
     * One model per builder. build returns this same object every time, so setters called after
     * build still change it.
     */
    private final PermissionModel model = new PermissionModel();

    private PermissionModelBuilder(Context context) {
        this.context = context;
    }

    public static PermissionModelBuilder withContext(Context context) {
        return new PermissionModelBuilder(context);
    }

    /**
     * The permission the page asks for.
     */
    public PermissionModelBuilder setPermission(String permission) {
        model.permission = permission;
        return this;
    }

    /**
     * Whether the page may be left without the permission.
     */
    public PermissionModelBuilder setCanSkip(boolean canSkip) {
        model.canSkip = canSkip;
        return this;
    }

    /**
     * The page's image.
     */
    public PermissionModelBuilder setImage(int imageRes) {
        model.image = imageRes;
        return this;
    }

    /**
     * The title text.
     */
    public PermissionModelBuilder setTitle(String title) {
        // setTitle(String) and setTitle(int) write the same field, so the later call wins.
        model.title = title;
        return this;
    }

    /**
     * The background colour resource.
     */
    public PermissionModelBuilder setBackground(int colorRes) {
        // The colour resource is resolved here to a colour value. A colour that resolves to 0
        // reads as unset, and the page falls back to the theme's primary colour.
        model.background = context.getResources().getColor(colorRes);
        return this;
    }

    /**
     * The text colour.
     */
    public PermissionModelBuilder setTextColor(int color) {
        // Takes a colour value, not a resource id, unlike setBackground. 0 means unset.
        model.textColor = color;
        return this;
    }

    /**
     * The explanation shown after a denial.
     */
    public PermissionModelBuilder setExplanation(int explanationRes) {
        // String resources are resolved when set, with the builder's context.
        model.explanation = context.getString(explanationRes);
        return this;
    }

    /**
     * The icon of the button that skips the page.
     */
    public PermissionModelBuilder setNextIcon(int nextIconRes) {
        model.nextIcon = nextIconRes;
        return this;
    }

    /**
     * The icon of the button that goes back a page.
     */
    public PermissionModelBuilder setPreviousIcon(int previousIconRes) {
        model.previousIcon = previousIconRes;
        return this;
    }

    /**
     * The background of the ask button.
     */
    public PermissionModelBuilder setAskBackground(int askBackgroundRes) {
        // A drawable resource id. 0 leaves the layout's background.
        model.askBackground = askBackgroundRes;
        return this;
    }

    /**
     * The message resource.
     */
    public PermissionModelBuilder setMessage(int messageRes) {
        model.message = context.getString(messageRes);
        return this;
    }

    /**
     * The title resource.
     */
    public PermissionModelBuilder setTitle(int titleRes) {
        model.title = context.getString(titleRes);
        return this;
    }

    public PermissionModel build() {
        return model;
    }
}
