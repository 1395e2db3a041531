package com.meldetor.permission.base.model;

/**
 * One page of the permission screen: the permission it asks for and how the page looks. Built by
 * {@link PermissionModelBuilder}.
 */
public class PermissionModel {

    /**
     * Package-private, so only PermissionModelBuilder in this package fills them. The model has no
     * setters.
     */
    String permission;
    String title;
    String message;
    String explanation;
    /**
     * image, nextIcon, previousIcon and askBackground hold resource ids. background and textColor
     * hold colour values.
     */
    int image;
    int background;
    int textColor;
    int nextIcon;
    int previousIcon;
    int askBackground;
    /**
     * Defaults to false, which hides the page's next button.
     */
    boolean canSkip;

    /**
     * The permission name.
     */
    public String getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Why the permission is needed, shown after the user denied it.
     */
    public String getExplanation() {
        return explanation;
    }

    public int getImage() {
        return image;
    }

    /**
     * Background colour, 0 when none was set.
     */
    public int getBackground() {
        return background;
    }

    /**
     * Text colour, 0 when none was set.
     */
    public int getTextColor() {
        return textColor;
    }

    public int getNextIcon() {
        return nextIcon;
    }

    public int getPreviousIcon() {
        return previousIcon;
    }

    /**
     * Background drawable of the ask button, 0 when none was set.
     */
    public int getAskBackground() {
        return askBackground;
    }

    /**
     * Whether the page may be left without the permission.
     */
    public boolean canSkip() {
        return canSkip;
    }
}
