/*
 * Shows a toast built from the app's toast layout, with a text view and an optional icon, through
 * one cached instance per activity. getInstance keeps the cached toast while the same activity
 * asks again and builds a new one when a different activity asks. Every public showToast overload
 * goes through the private show, which fills the icon, text and duration of that one toast and
 * then displays it.
 */
package net.valvato.framework.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.valvato.emuch.R;

public class CustomToast extends Toast {
    public static int TOAST_ICON_NONE = 0, TOAST_ICON_SUCCESS = 1,
	    TOAST_ICON_INFO = 2, TOAST_ICON_ERROR = 3;
    private Activity mActivity;
    private TextView toast_text;
    private ImageView toast_icon;
    private static CustomToast mInstance;

    /**
     * Private, so instances come only from getInstance; the inflated layout becomes the toast's
     * view and its two children are kept for show to fill.
     */
    private CustomToast(Context context) {
	super(context);
	LayoutInflater inflater = LayoutInflater.from(context);
	View view = inflater.inflate(R.layout.toast, null);
	toast_text = (TextView) view.findViewById(R.id.toast_text);
	toast_icon = (ImageView) view.findViewById(R.id.toast_icon);
	this.setView(view);

    }

    public static CustomToast getInstance(Activity activity) {
	if (mInstance == null) {
	    mInstance = new CustomToast(activity);
	    mInstance.mActivity = activity;
	} else {
	    // Compared by identity: a different activity gets a toast built on its own context, and
	    // showToast(int) then looks up strings through that activity.
	    if(activity != mInstance.mActivity){
		mInstance = new CustomToast(activity);
		mInstance.mActivity = activity;
	    }
	}
	return mInstance;
    }

    public void showToast(int resid) {
	show(mActivity.getString(resid), TOAST_ICON_NONE, Toast.LENGTH_SHORT);
    }

    public void showToast(String toast) {
	show(toast, TOAST_ICON_NONE, Toast.LENGTH_SHORT);
    }

    public void showToast(String toast, int duration) {
	show(toast, TOAST_ICON_NONE, duration);
    }

    /**
     * Any icon value other than none, error or info falls to the last branch and shows the success
     * image; the public overloads all pass none, so through them the icon is hidden.
     */
    private void show(CharSequence msg, int icon, int duration) {
	if (icon == TOAST_ICON_NONE) {
	    toast_icon.setVisibility(View.GONE);
	} else if (icon == TOAST_ICON_ERROR) {
	    toast_icon.setVisibility(View.VISIBLE);
	    toast_icon.setImageResource(R.drawable.icon_toast_error);
	} else if (icon == TOAST_ICON_INFO) {
	    toast_icon.setVisibility(View.VISIBLE);
	    toast_icon.setImageResource(R.drawable.icon_toast_info);
	} else {
	    toast_icon.setVisibility(View.VISIBLE);
	    toast_icon.setImageResource(R.drawable.icon_toast_success);
	}
	toast_text.setText(msg);
	this.setDuration(duration);
	this.show();
    }
}
