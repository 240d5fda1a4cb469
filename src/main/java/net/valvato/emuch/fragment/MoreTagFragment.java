/*
 * Builds the settings screen, where three check boxes save the picture, post-order and push
 * preferences through GlobalDBHelper and copy them into Config statics. A QQ login row and a
 * logout button are shown or hidden by bindQQInfo, depending on whether the stored uid is
 * positive. bindQQInfo runs after the view is built, after logout and from the QQLogin success
 * callback. Other rows clear the image cache, open the about dialog or start a background update
 * check. The fragment registers itself in the static QQLogin.loginCallBack when it launches login,
 * and clears that field in onDestroy only while it is still the one registered.
 */
package net.valvato.emuch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.app.ValvatoApp;
import net.valvato.emuch.model.UpdateCheckModel;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncQueue;
import net.valvato.framework.asynctask.AsyncRunnable;
import net.valvato.framework.tools.ImageLoader;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.dialog.ConfirmDialog;
import net.valvato.framework.ui.dialog.LoadingDialog;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.TitleBar;

/**
 * Implements the login callback so the QQLogin screen can report back to this fragment after
 * login.
 */
public class MoreTagFragment extends BaseFragment implements QQLogin.ILoginCallback<Object> {
	/**
	 * 显示true表示未绑定过qq，false表示绑定过qq显示注销按钮
	 */
	private RelativeLayout bind_qq_tv;
	/**
	 * Shows the stored user name while the account row is visible.
	 */
	public TextView bind_qq_info;
	private RelativeLayout cancel_bind_qq_account;
	private Button cancel_qq_bind;
	private LoadingDialog mLoadingDialog;

	private UpdateCheckModel updateCheckModel = null;

	/**
	 * Asks for confirmation before logging out, and only the positive button changes stored state.
	 */
	private View.OnClickListener logoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
			confirmDialog.setTitle("小木虫提示");
			confirmDialog.setMessage("您的个性化信息在退出后将不再显示！");
			confirmDialog.setPositiveBtn("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// A uid of -1 fails the getUid() > 0 test in bindQQInfo, so the screen
					// switches back to the login row.
					GlobalDBHelper.getInstance().saveUid(-1);
					GlobalDBHelper.getInstance().saveUserName("");
					CustomToast.getInstance(mActivity).showToast("退出登录成功!");
					// Refreshes the rows from the values just saved.
					bindQQInfo();
				}
			});
			confirmDialog.setNegativeBtn("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});

			confirmDialog.show(mActivity.getSupportFragmentManager(), "confirm_dialog");
		}
	};

	@Override
	public void onDestroy() {
		cancel_qq_bind = null;
		bind_qq_info = null;
		bind_qq_tv = null;
		cancel_bind_qq_account = null;
		updateCheckModel = null;
		logoutClickListener = null;
		// Clears the static callback only if it still points here, so a newer fragment that
		// registered later is not unhooked.
		if (QQLogin.loginCallBack == this) {
			QQLogin.loginCallBack = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs the update check on the high-level queue; doInBackground stores the model in the
	 * updateCheckModel field, and onPostExecute reads that field rather than its parameter.
	 */
	private AsyncRunnable<Void, UpdateCheckModel> mUpdateTask = new AsyncRunnable<Void, UpdateCheckModel>(AsyncQueue.HIGH_LEVEL) {

		@Override
		protected UpdateCheckModel doInBackground() {
			updateCheckModel = Tools.getUpdateCheckModel(Config.VERSION_CODE);
			return updateCheckModel;
		}

		@Override
		protected void onPostExecute(UpdateCheckModel result) {
			mLoadingDialog.dismiss();
			// By default the dialog says there is no update and has only an OK button; the block
			// below replaces the message and buttons when a newer version exists.
			final ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
			confirmDialog.setTitle("升级提示");
			confirmDialog.setMessage("暂无可更新版本!");
			confirmDialog.setPositiveBtn("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			// For example, with VERSION_CODE 10 a server versionId of 12 gives the upgrade dialog,
			// while 10 or a null model keeps the no-update message.
			if (updateCheckModel != null && updateCheckModel.getVersionId() > Config.VERSION_CODE) {
				final String url = updateCheckModel.getDownloadUrl();
				confirmDialog.setMessage(updateCheckModel.getBrief());
				confirmDialog.setPositiveBtn("升级", new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						// Saves the new version id as a string under "new_version" before opening
						// the download URL in a web view.
						GlobalDBHelper.getInstance().save("new_version", updateCheckModel.getVersionId() + "");
						Tools.gotoUrlByWebView(mActivity, url);
					}
				});
				confirmDialog.setNegativeBtn("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
			}

			confirmDialog.show(mActivity.getSupportFragmentManager(), "confirm_dialog");

		}

	};

	public static MoreTagFragment newInstance() {
		return new MoreTagFragment();
	}

	@Override
	public void onSuccess(Object o) {
		bindQQInfo();
		// Marks favourites and subscriptions as changed once a login succeeds.
		Config.FAVORITE_CHANGED = true;
		Config.SUBSCRIPTION_CHANGED = true;
	}

	/**
	 * A failed login leaves the account rows unchanged.
	 */
	@Override
	public void onFailure(Object o) {
	}

	/**
	 * Treats only a uid above 0 as logged in, so 0 and the -1 written on logout both count as
	 * logged out; the view fields must already be set by onCreateView.
	 */
	private void bindQQInfo() {
		if (GlobalDBHelper.getInstance().getUid() > 0) {

			bind_qq_info.setText(GlobalDBHelper.getInstance().getUserName());
			cancel_bind_qq_account.setVisibility(View.VISIBLE);
			bind_qq_tv.setVisibility(View.GONE);

			cancel_qq_bind.setVisibility(View.VISIBLE);
		} else {
			cancel_bind_qq_account.setVisibility(View.GONE);
			bind_qq_tv.setVisibility(View.VISIBLE);
			cancel_qq_bind.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without a parent; the returned view becomes the fragment's root.
		View view = inflater.inflate(R.layout.more, null);
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.setTitle("设置");
		CheckBox image_mode_show = (CheckBox) view.findViewById(R.id.image_mode_show);
		// A stored picture mode of 0 shows as checked; checking saves 0 and sets IS_SHOW_PIC to
		// false, and unchecking saves 1 and sets it to true.
		image_mode_show.setChecked(GlobalDBHelper.getInstance().getPicMod() == 0);
		image_mode_show.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalDBHelper.getInstance().savePicMod(isChecked ? 0 : 1);
				CustomToast.getInstance(mActivity).showToast("设置成功!");
				Config.IS_SHOW_PIC = !isChecked;
			}
		});

		CheckBox dateline_order_show = (CheckBox) view.findViewById(R.id.dateline_order_show);
		// A stored order mode of 0 shows as checked, but the Config value is the reverse: checking
		// saves 0 and sets ORDER_DATELINE to 1, and unchecking saves 1 and sets it to 0.
		dateline_order_show.setChecked(GlobalDBHelper.getInstance().getOrderMod() == 0);
		dateline_order_show.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalDBHelper.getInstance().saveOrderMod(isChecked ? 0 : 1);
				CustomToast.getInstance(mActivity).showToast("设置成功!");
				Config.ORDER_DATELINE = !isChecked ? 0 : 1;
			}
		});

		CheckBox articlePush = (CheckBox) view.findViewById(R.id.article_push);
		// A stored push mode of 1 shows as checked, which is the reverse of the other two boxes.
		articlePush.setChecked(GlobalDBHelper.getInstance().getPushMod() == 1);
		articlePush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalDBHelper.getInstance().savePushMod(isChecked ? 1 : 0);
				CustomToast.getInstance(mActivity).showToast("设置成功!");
				Config.IS_PUSHING = isChecked;
				// Starts or stops the app's polling service so it matches the new push setting.
				if (Config.IS_PUSHING)
					ValvatoApp.getInstance().sendPollingService();
				else
					ValvatoApp.getInstance().stopPollingService();
			}
		});
		bind_qq_tv = (RelativeLayout) view.findViewById(R.id.bind_qq_tv);
		bind_qq_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, QQLogin.class);
				mActivity.startActivity(intent);
				// Sets the static callback so the login screen can call onSuccess on this
				// fragment.
				QQLogin.loginCallBack = MoreTagFragment.this;
			}
		});

		bind_qq_info = (TextView) view.findViewById(R.id.bind_qq_info);
		cancel_bind_qq_account = (RelativeLayout) view.findViewById(R.id.cancel_bind_qq_account);
		cancel_qq_bind = (Button) view.findViewById(R.id.cancel_qq_bind);
		// The logout listener is attached to the same button that bindQQInfo shows or hides.
		view.findViewById(R.id.cancel_qq_bind).setOnClickListener(logoutClickListener);
		// Brings the account rows in line with stored state before the view is returned.
		bindQQInfo();
		view.findViewById(R.id.clear_cache).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCachedData();
			}
		});
		view.findViewById(R.id.about_group).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutFragment.newInstance().show(getFragmentManager(), "");
			}
		});
		view.findViewById(R.id.check_update).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		return view;
	}

	private void clearCachedData() {
		final ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
		confirmDialog.setMessage("确定要清除所有缓存数据?");
		confirmDialog.setIcon(R.drawable.icon_dustbin);
		// Passes null labels for both buttons, so the dialog shows its own button text.
		confirmDialog.setPositiveBtn(null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the cache cleanup and toast if the fragment no longer has an activity, but
				// still dismisses the dialog.
				if (mActivity != null) {
					ImageLoader.cleanImageCache(mActivity);
					CustomToast.getInstance(mActivity).showToast("清除缓存成功!");
				}
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setNegativeBtn(null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show(mActivity.getSupportFragmentManager(), "confirm_dialog");
	}

	/**
	 * Creates a new loading dialog on each call; it is shown in the child fragment manager and
	 * dismissed by mUpdateTask.onPostExecute.
	 */
	private void checkUpdate() {
		mLoadingDialog = new LoadingDialog();
		mLoadingDialog.setLoadingMsg("正在检查更新...");
		mLoadingDialog.show(this.getChildFragmentManager(), "");
		mUpdateTask.execute();
	}

	/**
	 * This screen loads nothing through the base fragment's load cycle.
	 */
	@Override
	protected void onLoadData() {
	}

	@Override
	protected void onLoadCancelled() {
	}
}
