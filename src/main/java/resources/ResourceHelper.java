/*
 * Static wrappers for reading resources: color state lists go through ContextCompat, and drawables
 * go through appcompat's restricted ResourceManagerInternal, whose lint warning the annotation
 * suppresses.
 */
package resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

/**
 * get resource wraper
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper{

    public static ColorStateList getColorStateList(Context context, int resId) {
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
          }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
          }
};
