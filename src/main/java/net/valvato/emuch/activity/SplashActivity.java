/*
 * Shows a splash background, then runs a high-priority background task. That task checks for an
 * app update, refreshes the splash image and channel list, and sends a home-screen shortcut
 * broadcast. loadSplash uses the stored splash image while the current time falls inside its
 * begin/end window, and the bundled background otherwise. When the task ends, the activity moves
 * to MainActivity unless an update dialog was queued. In that case, the dialog buttons and
 * onActivityResult decide whether to enter or finish. hasUpdate and hasForceUpdate are written
 * from the background task and click handlers and are read in onPostExecute and onActivityResult.
 */
package net.valvato.emuch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.ReadChannelsModel;
import net.valvato.emuch.model.UpdateCheckModel;
import net.valvato.emuch.model.UpdateSplashModel;
import net.valvato.emuch.storage.ChannelDBHelper;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.emuch.storage.SplashDBHelper;
import net.valvato.framework.asynctask.AsyncQueue;
import net.valvato.framework.asynctask.AsyncRunnable;
import net.valvato.framework.http.HttpClient;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.ImageLoader;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.dialog.ConfirmDialog;

public class SplashActivity extends BaseActivity {
	private boolean hasUpdate = false;
	private boolean hasForceUpdate = false;
	private GlobalDBHelper dbHelper = GlobalDBHelper.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		loadSplash();
		// Runs before mInitTask starts, because checkUpdate reads Config.VERSION_CODE.
		Config.initialize(this);
		mInitTask.execute();
	}

	private void loadSplash() {
		UpdateSplashModel splashModel = SplashDBHelper.getInstance()
				.getSplashModel();
		long currentTime = System.currentTimeMillis();
		View splashLayout = findViewById(R.id.splash_layout);
		// Begin and end are in seconds and are scaled to milliseconds. Example: begin 1000 and end
		// 2000 give a window from 1,000,000 to 2,000,000 ms, so at 1,500,000 ms the stored image
		// is used.
		if (splashModel != null	&& (splashModel.getBegin() * 1000L) <= currentTime
				&& currentTime <= (splashModel.getEnd() * 1000L)) {
			// The file name is the splash path plus the begin value, the same name checkSplash
			// writes to.
			Bitmap bmp = ImageLoader.loadImageFromFile(ImageLoader.getSplashPath(this)	+ splashModel.getBegin(), 0, 0);
			splashLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		} else {
			splashLayout.setBackgroundResource(R.drawable.splash_activity_bg);
		}
	}

	private AsyncRunnable<Void, Boolean> mInitTask = new AsyncRunnable<Void, Boolean>(AsyncQueue.HIGH_LEVEL) {

		@Override
		protected Boolean doInBackground() {
			// All four steps run in the background; checkUpdate builds its dialog there and shows
			// it on the UI thread.
			checkUpdate();
			checkSplash();
			getChannels();
			createShortCut();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// With hasUpdate set, nothing happens here, and the flow continues from the dialog's
			// buttons.
			if (result && !hasUpdate) {
				enter();
			}
		}

	};

	private void checkUpdate() {
		UpdateCheckModel updateCheckModel = Tools.getUpdateCheckModel(Config.VERSION_CODE);
		// No dialog is queued when there is no model or when the server version is not newer than
		// this build.
		if (updateCheckModel == null || updateCheckModel.getVersionId() <= Config.VERSION_CODE) {
			return;
		}
		
		// Holds the last version id for which the optional prompt was shown, so each new version
		// prompts once.
		final String versionInDB = dbHelper.getValue("new_version");
		final String url = updateCheckModel.getDownloadUrl();
		final ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
		confirmDialog.setMessage(updateCheckModel.getBrief());
		confirmDialog.setTitle("升级提示");
		
		// A forced update gets only a positive button. Its click sets hasForceUpdate, so
		// onActivityResult finishes instead of entering.
		if (updateCheckModel.getForce() == 1) {
			hasUpdate = true;
			confirmDialog.setPositiveBtn("升级", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					Tools.gotoUrlByWebView(SplashActivity.this, url);
					hasForceUpdate = true;
				}
				
			});
			// checkUpdate runs in the background, so the dialog is shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					confirmDialog.show(getSupportFragmentManager(), "confirm_dialog");
				}
			});
		} else if (updateCheckModel.getVersionId() > Integer.parseInt(versionInDB)) {
			hasUpdate = true;
			dbHelper.save("new_version", updateCheckModel.getVersionId() + "");
			confirmDialog.setPositiveBtn("升级", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					Tools.gotoUrlByWebView(SplashActivity.this, url);
				}

			});
			// The negative button dismisses the dialog and enters MainActivity.
			confirmDialog.setNegativeBtn(null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					enter();
				}

			});
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					confirmDialog.show(getSupportFragmentManager(), "confirm_dialog");
				}
			});
		}
	}

	private void checkSplash() {
		try {
			UpdateSplashModel splash = ApiFactory.getInstance().getUpdateSplashApi(false, false).syncRequest(null);
			// Saved only once its image is on disk, so loadSplash never shows a missing file.
			if (splash.getCode() == 0 && HttpClient.getInstance().downloadFile(splash.getSplashUrl(), null,
					ImageLoader.getSplashPath(this) + splash.getBegin()).responseFile != null) {
				SplashDBHelper.getInstance().save(splash);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so the init task goes on to its next step.
			DEBUG.e("Read Splash Error.", e);
		}
	}

	private void enter() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (hasForceUpdate) {
			finish();
		} else {
			enter();
		}
		
	}

	private void getChannels() {
		try {
			ReadChannelsModel model = ApiFactory.getInstance().getReadChannelsApi(false, false).syncRequest(null);
			if (model != null && model.getChannels() != null) {
				//先删除channel表，再重新加入数据
				ChannelDBHelper.getInstance().deleteAll();
				ChannelDBHelper.getInstance().saveAll(model.getChannels());
				GlobalDBHelper.getInstance().saveChannelVersion(model.getChannel());	
			}
		
		} catch (Exception e) {
			DEBUG.e("Read Channel Error.", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void createShortCut(){
		// The stored "1" flag limits the broadcast to runs where the flag is not yet saved.
		String createdShortCut = dbHelper.getValue("created_shortcut");
		if(!"1".equals(createdShortCut)) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.appname));
			// false asks the launcher not to add a second copy of an existing shortcut.
			shortcut.putExtra("duplicate", false);
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			// The shortcut launches this splash activity.
			shortcutIntent.setClassName(this, this.getClass().getName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			sendBroadcast(shortcut);
			dbHelper.save("created_shortcut", "1");
		}
	}
}
