/*
 * Resolves resource IDs by name at run time through Resources.getIdentifier, always in the app's
 * own package. Each typed getter only fixes the resource type it passes to getIdentifier. The
 * result is 0 when no resource of that name and type exists, so callers get 0 rather than an
 * error. ImageTool.create uses getDrawableResource to find its default placeholder.
 */
package com.solletor.camera.tools;

import android.content.Context;
import android.content.res.Resources;

public final class ResTool {

    /**
     * Returns a new instance on each call; the class holds no state, so any instance behaves the
     * same.
     */
    public static ResTool acquire(){
        return new ResTool();
    }

    public int getIdentifier(Context context,String name,String defType){
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        return resources.getIdentifier(name,defType,pkgName);
    }

    public int getDrawableResource(Context context,String resName){
        return getIdentifier(context,resName,"drawable");
    }

    public int getStringResource(Context context,String resName){
        return getIdentifier(context,resName,"string");
    }

    public int getArrayResource(Context context,String resName){
        return getIdentifier(context,resName,"array");
    }

    public int getLayoutResource(Context context,String resName){
        return getIdentifier(context,resName,"layout");
    }

    public int getStyleResource(Context context,String resName){
        return getIdentifier(context,resName,"style");
    }

    public int getIdResource(Context context,String resName){
        return getIdentifier(context,resName,"id");
    }

    public int getColorResource(Context context,String resName){
        return getIdentifier(context,resName,"color");
    }

    public int getRawResource(Context context, String resName){
        return getIdentifier(context,resName,"raw");
    }

    public int getPluralsResource(Context context,String resName){
        return getIdentifier(context,resName,"plurals");
    }

    public int getAnimResource(Context context,String resName){
        return getIdentifier(context,resName,"anim");
    }

}
