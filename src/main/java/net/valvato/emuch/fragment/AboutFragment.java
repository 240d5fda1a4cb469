/*
 * Shows the about page as a full-screen dialog whose tool bar has a back button that dismisses it.
 * The page loads no data, so both load hooks are empty.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valvato.emuch.R;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.ToolBar;

/**
 * The about page: app name, version, about text and copyright.
 */
public class AboutFragment extends BaseFullScreenDialogFragment {

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root are not applied; the
		// dialog base class decides how the returned view is sized.
		View view = inflater.inflate(R.layout.about_fragment, null);
		ToolBar toolBar = (ToolBar) view.findViewById(R.id.tool_bar);
		toolBar.setToolBarStyle(ToolBar.BACK_BAR, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	protected void onLoadCancelled() {
	}
}
