/*
 * A full-screen dialog for writing and posting a comment on the item aId, either as a plain reply
 * or as a quote of comment commentId. When the view is built it checks the login stored in
 * GlobalDBHelper and starts a QQ login if there is no user, registering itself in the static
 * QQLogin.loginCallBack so a successful login refreshes the name shown. Posting checks the text
 * and the login, disables the post button, shows a loading dialog and calls CommentAddApi
 * asynchronously. On success it builds a local CommentItem for the caller's listener and closes;
 * on failure it turns the button back on. onDestroy cancels the request and unregisters the login
 * callback.
 */
package net.valvato.emuch.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.CommentAddApi;
import net.valvato.emuch.listener.OnCommentCallbackListener;
import net.valvato.emuch.model.CommentAddModel;
import net.valvato.emuch.model.submodel.CommentItem;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.ImageLoader;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.dialog.LoadingDialog;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.CustomToast;

public class AddCommentFragment extends BaseFullScreenDialogFragment implements
		QQLogin.ILoginCallback<Object> {

	private Button mPostCommentBtn;
	/**
	 * The item being commented on, sent as aId. newInstance sets it as a field, not as arguments,
	 * so it is kept across recreation only through onSaveInstanceState.
	 */
	private int mAId;
	/**
	 * 0 means a plain reply; any other value is the id of the comment being quoted and is sent as
	 * commentId.
	 */
	private int mCommentId;
	/**
	 * Name shown in the quote title; used only when mCommentId is not 0.
	 */
	private String mCommentUser;
	
	/**
	 * Time of posting in whole seconds, used as the new comment's timestamp: 1700000000123 ms
	 * becomes 1700000000.
	 */
	private long mTime;

	private OnCommentCallbackListener mOnCommentCallbackListener;

	private EditText mCommentText;
	private TextView mTitleText;
	/**
	 * Shows the logged-in user's name once bindQQInfo finds a uid above 0.
	 */
	public TextView mUserLoginBtn;
	
	private LinearLayout mUserLoginContainer;

	private LoadingDialog mLoadingDialog;

	private CommentAddApi mCommentAddApi;

	/**
	 * pid becomes mCommentId, so passing 0 gives a plain reply and any other id gives a quote of
	 * that comment.
	 */
	public static AddCommentFragment newInstance(int aId, int pid, String commentName) {
		AddCommentFragment fragment = new AddCommentFragment();
		fragment.mAId = aId;
		fragment.mCommentId = pid;
		fragment.mCommentUser = commentName;
		return fragment;
	}

	/**
	 * Shared by the post button and the login container, so it dispatches on the clicked view's
	 * id.
	 */
	private View.OnClickListener mOnPostCommentBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.post_comment_btn:
				postComment();
				break;
			case R.id.user_login_container:
				userLogin();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onSuccess(Object obj) {
		bindQQInfo();
	}

	@Override
	public void onFailure(Object obj) {
	}

	/**
	 * With a uid above 0 it shows the user name and removes the container's click listener so it
	 * stops starting logins. Otherwise it starts a login right away, which also happens when the
	 * view is first built.
	 */
	private void bindQQInfo() {
		if (GlobalDBHelper.getInstance().getUid() > 0) {
			mUserLoginBtn.setText(GlobalDBHelper.getInstance().getUserName());
			mUserLoginContainer.setOnClickListener(null);
		} else {
			userLoginWithCallback();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_comment_fragment, null);

		mUserLoginBtn = (TextView) view.findViewById(R.id.user_login_btn);
		mUserLoginContainer = (LinearLayout) view.findViewById(R.id.user_login_container);
		mCommentText = (EditText) view.findViewById(R.id.comment_entry);
		mTitleText= (TextView) view.findViewById(R.id.title_textview);

		// Restores the quote target before the title is chosen below, since the fields set by
		// newInstance are lost when the fragment is recreated.
		if (savedInstanceState != null) {
			mCommentId = savedInstanceState.getInt("commentId");
			mCommentUser = savedInstanceState.getString("commentUser");
		}
		if(mCommentId == 0) {
			mTitleText.setText("回复");
		} else {
			mTitleText.setText("引用回复 @" + mCommentUser);
		}
		// Places the cursor after any text already in the field.
		mCommentText.setSelection(mCommentText.getText().length());

		mUserLoginContainer.setOnClickListener(mOnPostCommentBtnClick);

		mPostCommentBtn = (Button) view.findViewById(R.id.post_comment_btn);
		mPostCommentBtn.setOnClickListener(mOnPostCommentBtnClick);
		

		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				dismiss();
			}
		});
		
		bindQQInfo();
		
		return view;
	}

	private void showSoftInput() {
		// Waits 100 ms before opening the keyboard, giving the new view time to be laid out.
		mCommentText.postDelayed(new Runnable() {
			@Override
			public void run() {
				Tools.showSoftInput(mActivity, mCommentText);
			}
		}, 100);
	}

	public void hideSoftInput() {
		// The NullPointerException is logged instead of thrown, so closing the dialog is not
		// stopped when the keyboard cannot be hidden.
		try {
			Tools.hideSoftInput(mActivity, mCommentText);
		} catch (NullPointerException e) {
			DEBUG.e("隐藏键盘出错：error", e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showSoftInput();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores all three fields, including aId, which onCreateView does not restore.
		if (savedInstanceState != null) {
			mAId = savedInstanceState.getInt("aId");
			mCommentId = savedInstanceState.getInt("commentId");
			mCommentUser = savedInstanceState.getString("commentUser");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt("aId", mAId);
			outState.putInt("commentId", mCommentId);
			outState.putString("commentUser", mCommentUser);
		}
		super.onSaveInstanceState(outState);
	}

	private void postComment() {
		// Text that is only whitespace counts as empty, because it is trimmed before the check.
		if (mCommentText.getText().toString().trim().equals("")) {
			CustomToast.getInstance(mActivity).showToast(
					getString(R.string.input_empty_comment_text));
		} else {
			// A uid below 1 means no one is logged in: posting stops and a login starts, with this
			// fragment as the callback.
			if (GlobalDBHelper.getInstance().getUid() < 1) {
				CustomToast.getInstance(mActivity).showToast("请先登录再发布哦");
				userLoginWithCallback();
				return;
			}
			// Disables the button while the request is running so it cannot be sent twice;
			// onFailed turns it back on.
			mPostCommentBtn.setOnClickListener(null);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aId", mAId);
			params.put("commentId", mCommentId);
			// The trimmed text is sent, so leading and trailing spaces never reach the server.
			params.put("content", mCommentText.getText().toString().trim());

			hideSoftInput();
			mLoadingDialog = new LoadingDialog();
			mLoadingDialog.setLoadingMsg("评论发布中...");
			mLoadingDialog.show(getChildFragmentManager(), "");

			// The API object is created once and reused for later posts and for cancelling.
			if (mCommentAddApi == null) {
				mCommentAddApi = ApiFactory.getInstance().getCommentAddApi(false, false);
			}

			mCommentAddApi.asyncRequest(params, mOnCommentAddListener);
			
			// Taken after the request is started, so it is ready before any callback reads it.
			mTime = System.currentTimeMillis() / 1000L;

		}
	}

	private AsyncListener<CommentAddModel> mOnCommentAddListener = new AsyncListener<CommentAddModel>() {

		@Override
		public void onSucceed(CommentAddModel result, boolean isCache) {
			// Builds a local CommentItem with no second fetch: text and id come from the response,
			// zero digs, time from mTime, author "我", and it is marked as mine.
			mLoadingDialog.dismiss();
			
			CommentItem commentItem = new CommentItem();
			commentItem.setCommentContent(result.getContent());
			commentItem.setCommentDigs(0);
			commentItem.setCommentId(result.getCId());
			commentItem.setCommentTimestamp(mTime);
			commentItem.setCommentUser("我");
			commentItem.setMine(true);
			
			if (mOnCommentCallbackListener != null) {
				mOnCommentCallbackListener.onSuccess(commentItem);
			}
			
			CustomToast.getInstance(mActivity).showToast("发布成功");
			dismiss();
			
		}

		@Override
		public void onFailed(String error) {
			// Posted to the UI thread because it changes views: it closes the loading dialog and
			// re-enables the post button.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingDialog.dismiss();
					CustomToast.getInstance(mActivity).showToast("发布失败");
					mPostCommentBtn.setOnClickListener(mOnPostCommentBtnClick);
				}
			});
		}
	};

	@Override
	protected void onLoadData() {

	}

	/**
	 * Registers this fragment as the static login callback, so onSuccess runs when the login
	 * completes.
	 */
	private void userLoginWithCallback(){
		userLogin();
		QQLogin.loginCallBack = this;
	}
	
	@Override
	protected void onLoadCancelled() {
		if (mCommentAddApi != null) {
			mCommentAddApi.cancelAsyncRequest();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any running request and drops the listener so no result reaches this fragment
		// after it is gone.
		onLoadCancelled();
		mOnCommentAddListener = null;
		// Clears the static callback only if it still points here, leaving any callback set by
		// another screen untouched.
		if (QQLogin.loginCallBack == this) {
			QQLogin.loginCallBack = null;
		}
		super.onDestroy();
	}

	public void setOnCommentCallbackListener(
			OnCommentCallbackListener onCommentCallbackListener) {
		mOnCommentCallbackListener = onCommentCallbackListener;
	}
	
	/**
	 * Sets the loaded bitmap on the target view, which must be an ImageView; a null bitmap leaves
	 * the view as it is.
	 */
	public ImageLoader.ImageLoaderListener imageLoaderListener = new ImageLoader.ImageLoaderListener() {
		@Override
		public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
			if (loadedImage != null) {
				((ImageView) targetView).setImageBitmap(loadedImage);
			}
		}
	};


	
}
