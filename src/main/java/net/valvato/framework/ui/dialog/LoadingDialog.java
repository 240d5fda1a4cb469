/*
 * Translucent loading dialog with no title that shows an optional message in R.layout.loading. It
 * keeps its own shown flag, which is set when the view is built and cleared when the fragment
 * pauses. The message is cleared on dismiss, so each show needs it set again.
 */
package net.valvato.framework.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.valvato.emuch.R;

public class LoadingDialog extends DialogFragment {

	private String mLoadingMsg;
	private boolean isShown = false;

	public static LoadingDialog newInstance() {
		return new LoadingDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // Inflated without a parent, so layout parameters on the root of R.layout.loading are not
	    // applied.
	    View view = inflater.inflate(R.layout.loading, null);
	    TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
	    if(mLoadingMsg != null)
	    	loadingText.setText(mLoadingMsg);
	    isShown = true;
		return view;

	}
	
	@Override
	public void onPause() {
		isShown = false;
		super.onPause();
	}
	
	public void setLoadingMsg(int msgid) {
		mLoadingMsg = getString(msgid);
	}
	
	public void setLoadingMsg(String msg) {
		mLoadingMsg = msg;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		mLoadingMsg = null;
		super.onDismiss(dialog);
	}
	
	/**
	 * True from view creation until the next pause; setShown lets callers change it in between.
	 */
	public boolean isShown(){
		return isShown;
	}
	
	public void setShown(boolean show){
		isShown = show;
	}
}
