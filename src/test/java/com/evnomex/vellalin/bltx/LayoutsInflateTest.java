/*
 * Inflates every layout in R.layout under the app's fullscreen theme, collecting each one that
 * throws so one broken layout does not hide the rest.
 */
package com.evnomex.vellalin.bltx;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				R.style.Theme_NoTitleBar_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failed = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field layout : layouts) {
			try {
				// Only a RuntimeException is caught, so a failure is recorded with its layout's
				// name and the loop goes on.
				inflater.inflate(layout.getInt(null), null);
			} catch (RuntimeException e) {
				failed.add(layout.getName() + ": " + e);
			}
		}
		// Guards against reflection finding no layouts, which would leave failed empty and pass
		// for nothing.
		assertTrue(layouts.length > 200);
		assertTrue("layouts that don't inflate: " + failed, failed.isEmpty());
	}
}
