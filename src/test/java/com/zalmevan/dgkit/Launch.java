package com.zalmevan.dgkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: the app launched as a device's launcher would, with the engine and store stand-ins, nothing on sale.
// Run with mvn -q test -Dtest=Launch; it prints the engine's record.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Host.bindStore(new HashMap<String, String>());
		Host.launch();
		// Idling runs posted work, such as the store connecting, before the record is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.print(Host.NativeTakeRecord());
	}
}
