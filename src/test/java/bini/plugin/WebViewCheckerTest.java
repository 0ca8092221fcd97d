/*
 * Robolectric tests for the launch-time WebView check in MainActivity. Each test fakes the current
 * WebView package and version, launches the activity, and lets the main looper run. It then
 * inspects the newest dialog, any started intent and the logged analytics. Shadows replace the
 * service-worker controller and capture analytics into the shared events list. Only Google WebView
 * or Chrome below a version cutoff gets the blocking update prompt.
 */
package bini.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bini.games.kids.care.virtual.hospital.pet.animal.MainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebViewCheckerTest.NoServiceWorkers.class, WebViewCheckerTest.RecordedAnalytics.class})
public class WebViewCheckerTest {

	// Holds "name action package version" strings. It is static so the shadow can reach it, and
	// start clears it so it holds only the current launch's events.
	static final List<String> events = new ArrayList<>();
	private MainActivity activity;

	/** Stands in for the device's WebView provider, which Robolectric lacks. */
	@Implements(ServiceWorkerController.class)
	public static class NoServiceWorkers {
		@Implementation
		protected static ServiceWorkerController getInstance() {
			return new ServiceWorkerController() {
				public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
				public void setServiceWorkerClient(ServiceWorkerClient client) { }
			};
		}
	}

	@Implements(FirebaseAnalytics.class)
	public static class RecordedAnalytics {
		@Implementation
		public void logEvent(String name, Bundle params) {
			// A key absent from params shows up as "null" in the recorded string.
			events.add(name + " " + params.getString("action") + " " + params.getString("package") + " " + params.getString("version"));
		}
	}

	private AlertDialog start(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "v" + versionCode;
		info.versionCode = versionCode;
		// A null package means there is no provider at all.
		ShadowWebView.setCurrentWebViewPackage(packageName == null ? null : info);
		ShadowDialog.reset();
		events.clear();
		activity = Robolectric.setupActivity(MainActivity.class);
		// Runs main-thread work posted up to two seconds ahead, so anything the activity schedules
		// with a delay has fired before the dialog is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// This is null when no dialog appeared after the reset above.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void outdatedProviderShowsUpdatePrompt() {
		AlertDialog dialog = start("com.google.android.webview", 349710064);
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Update needed", text(dialog, androidx.appcompat.R.id.alertTitle));
		assertTrue(text(dialog, android.R.id.message).startsWith("To keep playing"));
		assertEquals("Update", text(dialog, android.R.id.button1));
		// Exactly one event is logged, carrying the package and the "v"-prefixed versionName.
		assertEquals(List.of("app_sk_requestWebViewUpdate show com.google.android.webview v349710064"), events);
	}

	@Test
	public void updateButtonOpensStoreAndClosesApp() {
		start("com.android.chrome", 349710016).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.android.chrome", intent.getDataString());
		assertTrue(activity.isFinishing());
		// Index 0 is the show event logged when the dialog appeared, so the click comes second.
		assertEquals("app_sk_requestWebViewUpdate click com.android.chrome v349710016", events.get(1));
	}

	@Test
	public void otherOrMissingProviderIsLeftAlone() {
		assertNull(start("org.example.webview", 1));
		// activity now refers to this second launch, so the check below covers only the
		// missing-provider case.
		assertNull(start(null, 0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void upToDateProvidersAreLeftAlone() {
		// Together with the outdated cases, these pin the cutoffs. WebView 349710064 prompts and
		// 349710065 does not. Chrome 349710016 prompts and 349710017 does not.
		assertNull(start("com.google.android.webview", 349710065));
		assertNull(start("com.android.chrome", 349710017));
	}
}
