package bini.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebViewCompat;

import bini.games.kids.care.virtual.hospital.pet.animal.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Cordova plugin that checks the installed WebView provider and asks the user
 * to update it when its version is too old.
 */
public class WebViewChecker extends CordovaPlugin {
	
	private static final String TAG = "WebViewChecker";
	
	/**
	* Sets the context of the Command. This can then be used to do things like
	* get file paths associated with the Activity.
	* 
	* @param cordova The context of the main Activity.
	* @param webView The CordovaWebView Cordova is running in.
	*/
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// instantiate plugin
		super.initialize(cordova, webView);

		Log.i(TAG, "Initialize plugin");
		Handler handler = new Handler(Looper.getMainLooper());
		// Posted to the main looper because the dialog must be built and shown on the UI thread.
		// The check runs once, 2000 ms after initialize returns.
		handler.postDelayed(this::getCurrentWebViewPackageInfo, 2000);
	}	

	/**
	 * Shows the update dialog only when the provider is one of the two listed packages and its
	 * versionCode is below that package's threshold. Any other provider is left alone. Exceptions
	 * are printed rather than thrown, so a failed check never reaches Cordova.
	 */
	public void getCurrentWebViewPackageInfo () {
		try {

			Context context = this.cordova.getContext();
			PackageInfo webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(context);
			// Null means no current provider could be read, so nothing is shown.
			if (webViewPackageInfo == null) {
				return;
			}

			String packageName = webViewPackageInfo.packageName;
			String versionName = webViewPackageInfo.versionName;
			int versionCode = webViewPackageInfo.versionCode;

			// Outdated Android System WebView or Chrome provider: ask for an update
			if ((packageName.equals("com.google.android.webview") && versionCode < 349710065) ||
				(packageName.equals("com.android.chrome") && versionCode < 349710017)) {

				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.webview_checker_text)
					.setTitle(R.string.webview_checker_title)
					.setCancelable(false)
					.setPositiveButton(R.string.webview_checker_button, (dialog, id) -> {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						// Analytics errors are swallowed so they cannot stop the store launch
						// below.
						try {
							Bundle params = new Bundle();
							params.putString("action", "click");
							params.putString("package", packageName);
							params.putString("version", versionName);
							mFirebaseAnalytics.logEvent("app_sk_requestWebViewUpdate", params);
						} catch (Exception mEx) { }
						try {
							context.startActivity(intent);
						} catch (Exception ignore) { }
						// The dialog cannot be cancelled, so this button is the only way out. It
						// closes the app whether or not the store opened.
						this.cordova.getActivity().finishAffinity();
					}
				);

				AlertDialog alert = builder.create();
				alert.show();

				// Logged once each time the dialog is shown, separately from the "click" event.
				Bundle params2 = new Bundle();
				params2.putString("action", "show");
				params2.putString("package", packageName);
				params2.putString("version", versionName);
				mFirebaseAnalytics.logEvent("app_sk_requestWebViewUpdate", params2);
			}

		} catch (NullPointerException mEx) {
			mEx.printStackTrace();
		} catch (Exception mEx) {
			mEx.printStackTrace();
		}
	}

}
