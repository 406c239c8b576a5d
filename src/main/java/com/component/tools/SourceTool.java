/*
 * Looks up Android resource ids by name at run time. Each typed helper passes a fixed resource
 * type string to getIdentifier, which asks the context's Resources for that name and type within
 * the context's own package. Nothing is stored, so any instance behaves the same.
 */
package com.component.tools;

import android.content.Context;
import android.content.res.Resources;

public final class SourceTool {

    /**
     * Returns a fresh instance on every call; since the class holds no fields, instances are
     * interchangeable.
     */
    public static SourceTool acquire() {
        return new SourceTool();
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches, so callers should check for 0
     * before using the id.
     */
    public int getIdentifier(Context context, String sourceName, String sourceType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(sourceName, sourceType, packageName);
    }

    public int getDrawableResource(Context context, String sourceName) {
        // For example, the name "icon" resolves to the id of the drawable named icon, or to 0 if
        // there is none.
        return getIdentifier(context, sourceName, "drawable");
    }

    public int getStringResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "string");
    }

    public int getArrayResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "array");
    }

    public int getLayoutResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "layout");
    }

    public int getStyleResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "style");
    }

    public int getIdResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "id");
    }

    public int getColorResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "color");
    }

    public int getRawResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "raw");
    }

    public int getPluralsResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "plurals");
    }

    public int getAnimResource(Context context, String sourceName) {
        return getIdentifier(context, sourceName, "anim");
    }
}
