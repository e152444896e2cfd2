/*
 * Locates the directory holding the generated *Binding classes through AuthSignInActivityBinding's
 * class file and calls each class's static inflate with a themed inflater. Any class whose inflate
 * throws, or returns no binding or no root, is collected, and the test fails with one line per
 * failure.
 */
package com.selnera.studo.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import com.selnera.studo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every built binding class of this package inflates its own layout through its own inflate. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // A MaterialComponents theme supplies the theme attributes that Material widgets in the
        // layouts resolve while inflating.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_DayNight_NoActionBar));
        // Building a File from the resource URI requires the classes to sit in a directory on
        // disk.
        File dir = new File(AuthSignInActivityBinding.class.getResource("AuthSignInActivityBinding.class").toURI()).getParentFile();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) continue;
            // Strips the six characters of ".class", so "FooBinding.class" becomes FooBinding.
            Class<?> c = Class.forName(getClass().getPackage().getName() + "." + name.substring(0, name.length() - 6));
            Method inflate = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            try {
                // inflate is static, so the receiver is null; it gets no parent and attachToParent
                // false.
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, null, false);
                if (binding == null || binding.getRoot() == null) {
                    failures.add(c.getSimpleName() + ": no binding");
                }
                inflated++;
            } catch (InvocationTargetException e) {
                // Errors thrown inside inflate arrive wrapped, so the cause is recorded and the
                // loop goes on to the remaining bindings.
                failures.add(c.getSimpleName() + ": " + e.getCause());
            }
        }
        // The failure message lists every failed binding, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
        System.out.println(inflated + " bindings inflated");
    }
}
