package com.garrefen.interpret.activities;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.ResourcesImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's port of the platform's resource-name parser misses one step of the original: a
 * name may start with '@' ("@drawable/es"), which Android skips. The app looks its flags up that
 * way, so this shadow skips the '@' before the real lookup runs. Use with
 * {@code @Config(shadows = ResourceNamesShadow.class)}.
 */
@Implements(ResourcesImpl.class)
public class ResourceNamesShadow extends ShadowArscResourcesImpl {

    @RealObject
    private ResourcesImpl real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // A null name is passed on unchanged. "@drawable/es" becomes "drawable/es", which the real
        // parser accepts.
        String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
        // @Direct calls the real ResourcesImpl method instead of this shadow, so the lookup does
        // not loop back into itself.
        return reflector(Lookup.class, real).getIdentifier(plain, defType, defPackage);
    }

    @ForType(ResourcesImpl.class)
    interface Lookup {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
