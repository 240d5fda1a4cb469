/*
 * Confirmation dialog fragment whose message, optional icon, optional title and up to two buttons
 * are set through setters before it is shown. They are applied to R.layout.confirm_dialog when the
 * view is built. A button becomes visible only when a click listener is given for it, and a null
 * text keeps the layout's own label.
 */
package net.valvato.framework.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.valvato.emuch.R;

public class ConfirmDialog extends DialogFragment {

	private String mMessage;
	private String mTitle;
	private String mPositiveBtnTxt;
	private String mNegativeBtnTxt;
	/**
	 * -1 means no icon; onCreateView shows the icon only for ids of zero or more.
	 */
	private int mIconResId = -1;
	private View.OnClickListener mOnPositiveBtnClick, mOnNegativeBtnClick;
	
	public static ConfirmDialog newInstance() {
		return new ConfirmDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Theme 0 leaves the dialog on its default theme while the no-title style removes the
		// title bar.
		setStyle(STYLE_NO_TITLE, 0);		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each setting below reads the fields at this moment, so setters called after the view is
		// built do not change what is shown.
		View view = inflater.inflate(R.layout.confirm_dialog, container);
		
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(mMessage);			
		
		if(mIconResId >= 0) {
			ImageView icon = (ImageView) view.findViewById(R.id.msg_icon);
			icon.setBackgroundResource(mIconResId);
			icon.setVisibility(View.VISIBLE);
		}
		
		if(mTitle != null) {
			TextView title = (TextView) view.findViewById(R.id.custom_title);
			title.setText(mTitle);
			title.setVisibility(View.VISIBLE);
		}
		
		Button positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		if(mOnPositiveBtnClick != null) {
			positiveBtn.setVisibility(View.VISIBLE);
			if(mPositiveBtnTxt != null)
				positiveBtn.setText(mPositiveBtnTxt);
			positiveBtn.setOnClickListener(mOnPositiveBtnClick);
		}
		
		Button negativeBtn = (Button) view.findViewById(R.id.negative_btn);
		if(mOnNegativeBtnClick != null) {
			negativeBtn.setVisibility(View.VISIBLE);
			if(mNegativeBtnTxt != null)
				negativeBtn.setText(mNegativeBtnTxt);
			negativeBtn.setOnClickListener(mOnNegativeBtnClick);
		}
		
		return view;
	}
	
	/**
	 * getString needs the fragment attached to an activity, so the resource-id setters only work
	 * once it is attached; the String overloads have no such limit.
	 */
	public void setMessage(int msgid) {
		mMessage = getString(msgid);
	}
	
	public void setMessage(String message) {
		mMessage = message;
	}
	
	public void setIcon(int resId) {
		mIconResId = resId;
	}
		
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setPositiveBtn(int textId, View.OnClickListener listener) {
		mPositiveBtnTxt = getString(textId);
		mOnPositiveBtnClick = listener;
	}
	
	public void setPositiveBtn(String text, View.OnClickListener listener) {
		mPositiveBtnTxt = text;
		mOnPositiveBtnClick = listener;
	}
	
	public void setNegativeBtn(int textId, View.OnClickListener listener) {
		mNegativeBtnTxt = getString(textId);
		mOnNegativeBtnClick = listener;
	}
	
	public void setNegativeBtn(String text, View.OnClickListener listener) {
		mNegativeBtnTxt = text;
		mOnNegativeBtnClick = listener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Text, title and listeners are cleared so a reused instance must be configured again, but
		// mIconResId is kept and a reused instance shows its last icon.
		mMessage = null;
		mPositiveBtnTxt = null;
		mNegativeBtnTxt = null;
		mOnPositiveBtnClick = null;
		mOnNegativeBtnClick = null;
		mTitle = null;
		super.onDismiss(dialog);
	}
}
