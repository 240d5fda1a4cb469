/*
 * Login screen that sends an account and password to the user API and stores the identity it gets
 * back. Tapping submit checks that neither field is blank after trimming, then shows a loading
 * indicator. It sends both values joined by a tab under the single "namepws" parameter. The async
 * listener dismisses the loading indicator. On a positive user id it saves the id, name and key
 * through GlobalDBHelper, closes the screen and notifies the static loginCallBack if one is set.
 * The static fields belong to the class, so their values outlive any one instance of this screen.
 */
package net.valvato.emuch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.UserApi;
import net.valvato.emuch.model.UserModel;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.widget.CustomToast;

public class QQLogin extends BaseActivity {
	public static String gAccount = "";
	public static String gPasswd = "";

	public static boolean gLoginNow = false;
	
	/**
	 * In this class, only onSuccess is called, and it receives null.
	 */
	public interface ILoginCallback<T> {
		void onSuccess(T result);
		void onFailure(T result);
	}
	
	/**
	 * Static, so a callback set here stays set after this activity finishes and is reached on
	 * every later successful login.
	 */
	public static ILoginCallback<Object> loginCallBack = null;
	
	@Override
	protected void onDestroy() {
		// Clears the view references on destroy.
		qq_login_name = null;
		qq_login_pws = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_login);
		qq_login_name = (EditText) findViewById(R.id.qq_login_name);
		qq_login_pws = (EditText) findViewById(R.id.qq_login_pws);
		View qq_login_btn = findViewById(R.id.qq_login_submit);
		qq_login_btn.setOnClickListener(onLoginClick);
		Tools.showSoftInput(this, qq_login_name);
		View qqLoginCloseView = findViewById(R.id.qqlogin_close);
		qqLoginCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Tools.hideSoftInput(QQLogin.this, qq_login_name);
			}
		});
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public EditText qq_login_name;
	public EditText qq_login_pws;
	
	private View.OnClickListener onLoginClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The blank check trims, but the values sent below are the untrimmed field text.
			if("".equals(qq_login_name.getText().toString().trim())){
				CustomToast.getInstance(QQLogin.this).showToast("请输入帐号!");
			}else if("".equals(qq_login_pws.getText().toString().trim())){
				CustomToast.getInstance(QQLogin.this).showToast("请输入密码!");

			}else{
				showLoading(null);
				HashMap<String,Object> params = new HashMap<String, Object>();
				// Example: account "a" and password "b" are sent as "a\tb".
				params.put("namepws", qq_login_name.getText().toString()+"\t"+qq_login_pws.getText().toString());
				
				// Created on the first submit and reused for later taps.
				if(mUserApi == null){
					mUserApi = ApiFactory.getInstance().getUserApi(false, false);
				}
				mUserApi.asyncRequest(params, mOnUserReadedListener);
			}
		}
	};
	
	private UserApi mUserApi;
	private UserModel mUserModel;
	private int mUserId;
	private String mUserName;
	private String sKey;
	
	AsyncListener<UserModel> mOnUserReadedListener = new AsyncListener<UserModel>() {

		@Override
		public void onSucceed(UserModel result, boolean isCache) {
			DEBUG.i("==mOnUserReadedListener onSucceed");
			dismissLoading();
			mUserModel = result;
			mUserId = mUserModel.getUserId();
			mUserName = mUserModel.getUserName();
			sKey = mUserModel.getsKey();
			GlobalDBHelper tmpGlobalDB = GlobalDBHelper.getInstance();
			
			// Only a positive id counts as success and is stored; anything else is shown as a
			// wrong account or password and keeps the stored user.
			if(mUserId>0){
				tmpGlobalDB.saveUid(mUserId);
				tmpGlobalDB.saveUserName(mUserName);
				tmpGlobalDB.savesKey(sKey);
				CustomToast.getInstance(QQLogin.this).showToast("登录成功啦");
				QQLogin.this.finish();
				// The soft input is hidden after finish is called, using the field kept from
				// onCreate.
				Tools.hideSoftInput(QQLogin.this, qq_login_name);
				if (loginCallBack != null) {
					loginCallBack.onSuccess(null);
				}
			}else{
				CustomToast.getInstance(QQLogin.this).showToast("输入的帐号密码错误!");
			}
		}

		@Override
		public void onFailed(String error) {
			DEBUG.i("==mOnUserReadedListener onFailed");
			dismissLoading();
			// Request failures show the same message as a rejected login.
			CustomToast.getInstance(QQLogin.this).showToast("输入的帐号密码错误!");
		}
		
	};
	
}
