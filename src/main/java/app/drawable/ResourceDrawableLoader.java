/*
 * Loads a drawable by id, trying AppCompatResources first, with any theme applied through a
 * ContextThemeWrapper. Otherwise it falls back to ResourcesCompat on the resource context. The
 * first overload uses one context for both roles. The second takes a separate resource context and
 * no theme, so the fallback uses that context's theme.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Loads drawables through the compat loader first and falls back to the context's resources.
 */
public final class ResourceDrawableLoader {
    /**
     * Turned off for the rest of the process the first time the AppCompat class is missing, so
     * later calls go straight to ResourcesCompat.
     */
    private static volatile boolean appCompatEnabled = true;

    public static Drawable loadDrawable(Context context, @DrawableRes int resourceId, @Nullable Resources.Theme theme) {
        return loadDrawableInternal(context, context, resourceId, theme);
    }

    public static Drawable loadDrawable(Context context, Context resourceContext, @DrawableRes int resourceId) {
        return loadDrawableInternal(context, resourceContext, resourceId, null);
    }

    private static Drawable loadDrawableInternal(
            Context context,
            @NonNull Context resourceContext,
            @DrawableRes int resourceId,
            @Nullable Resources.Theme theme) {
        try {
            if (appCompatEnabled) {
                return loadFromAppCompat(resourceContext, resourceId, theme);
            }
        } catch (NoClassDefFoundError e) {
            // Then falls through to the ResourcesCompat call below.
            appCompatEnabled = false;
        } catch (IllegalStateException e) {
            // Rethrow when both contexts belong to the same package, otherwise use the compat loader.
            if (context.getPackageName().equals(resourceContext.getPackageName())) {
                throw e;
            }
            // This path ignores any theme passed in.
            return ContextCompat.getDrawable(resourceContext, resourceId);
        } catch (Resources.NotFoundException e) {
            // Do nothing, we will attempt to load the resource from the Resources instead.
        }
        // A null theme is replaced by the resource context's own theme.
        return loadFromResources(resourceContext, resourceId, theme == null ? resourceContext.getTheme() : theme);
    }

    @Nullable
    private static Drawable loadFromResources(
            @NonNull Context context, @DrawableRes int resourceId, @Nullable Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resourceId, theme);
    }

    @Nullable
    private static Drawable loadFromAppCompat(
            @NonNull Context context, @DrawableRes int resourceId, @Nullable Resources.Theme theme) {
        // Without a theme, the context is used as is, so its own theme applies.
        context = theme != null ? new ContextThemeWrapper(context, theme) : context;
        return AppCompatResources.getDrawable(context, resourceId);
    }
}
