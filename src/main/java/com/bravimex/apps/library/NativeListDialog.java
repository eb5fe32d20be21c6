/*
 * Builds the dialog entirely in code. newInstance stores the title, cancel text, theme flag,
 * accent colour and hide-icons flag as fragment arguments, while setList and
 * setOnDialogOptionSelectedListener fill plain fields that the caller sets before showing it.
 * onCreateDialog reads the arguments back and wraps the same list in an adapter that builds each
 * row view on demand. A tap is reported by its index into that list.
 */
package com.bravimex.apps.library;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A list of choices, each with an icon and a title, shown as a dialog. The chosen row is handed to
 * the listener; cancelling hands on nothing.
 */
public class NativeListDialog extends DialogFragment {

	public interface onDialogOptionSelectedListener {
		void onDialogOptionSelected(NativeListItem item);
	}

	/**
	 * Starts empty, so a dialog shown without setList has no rows. setList swaps in the caller's
	 * list, which the adapter and the click handler both index.
	 */
	private ArrayList<NativeListItem> list = new ArrayList<>();
	private onDialogOptionSelectedListener listener;

	/**
	 * The values go into the argument Bundle, which onCreateDialog reads back through
	 * requireArguments.
	 */
	public static NativeListDialog newInstance(String title, String cancelText, boolean darkTheme, String accentColor, boolean hideIcons) {
		NativeListDialog dialog = new NativeListDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("cancel", cancelText);
		args.putBoolean("dark", darkTheme);
		args.putString("accent", accentColor);
		args.putBoolean("hide_icons", hideIcons);
		dialog.setArguments(args);
		return dialog;
	}

	public void setList(ArrayList<NativeListItem> list) {
		this.list = list;
	}

	public void setOnDialogOptionSelectedListener(onDialogOptionSelectedListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		final boolean dark = args.getBoolean("dark");
		final boolean hideIcons = args.getBoolean("hide_icons");
		// Parsed once and used for both the title text and the cancel button; a string
		// Color.parseColor cannot read throws IllegalArgumentException here.
		final int accent = Color.parseColor(args.getString("accent"));
		// Resource id 0 is passed because getView builds every row itself and never inflates a
		// layout; convertView is not reused, so each call makes a new row.
		ArrayAdapter<NativeListItem> adapter = new ArrayAdapter<NativeListItem>(requireContext(), 0, list) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				NativeListItem item = getItem(position);
				// 12 dp in pixels is the spacing unit: rows get 24 dp side padding and 12 dp top
				// and bottom, icons are 36 dp square, and the text block sits 12 dp from the icon.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad * 2, pad, pad * 2, pad);
				if (!hideIcons) {
					ImageView icon = new ImageView(getContext());
					// When iconDrawable is set it takes precedence over iconResource.
					if (item.iconDrawable != null) icon.setImageDrawable(item.iconDrawable);
					else icon.setImageResource(item.iconResource);
					// SRC_IN paints the given colour over every opaque pixel, keeping only the
					// icon's shape.
					if (item.iconColor != null) icon.setColorFilter(Color.parseColor(item.iconColor), PorterDuff.Mode.SRC_IN);
					row.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
				}
				LinearLayout texts = new LinearLayout(getContext());
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.setPadding(pad, 0, 0, 0);
				TextView title = new TextView(getContext());
				title.setText(item.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// A per-row colour overrides the theme default of white on dark and black on
				// light.
				title.setTextColor(item.titleColor != null ? Color.parseColor(item.titleColor) : (dark ? Color.WHITE : Color.BLACK));
				texts.addView(title);
				// The subtitle view is added only when present, so rows without one hold just the
				// title.
				if (item.subtitle != null) {
					TextView subtitle = new TextView(getContext());
					subtitle.setText(item.subtitle);
					subtitle.setTextColor(item.subtitleColor != null ? Color.parseColor(item.subtitleColor) : Color.GRAY);
					texts.addView(subtitle);
				}
				row.addView(texts);
				return row;
			}
		};
		TextView title = new TextView(requireContext());
		title.setText(args.getString("title"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(accent);
		// 16 dp on three sides and half of it, 8 dp, below, which keeps the list close under the
		// title.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		title.setPadding(pad, pad, pad, pad / 2);
		// The dialog theme follows the dark argument, matching the default title colour chosen for
		// the rows.
		AlertDialog dialog = new AlertDialog.Builder(requireContext(),
				dark ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
				.setCustomTitle(title)
				.setAdapter(adapter, (d, which) -> {
					// which is the tapped position, equal to the index in list because the adapter
					// wraps that same list; without a listener the tap just dismisses the dialog.
					if (listener != null) listener.onDialogOptionSelected(list.get(which));
				})
				.setNegativeButton(args.getString("cancel"), null)
				.create();
		// The button exists only once the dialog is shown, so its colour is set in the show
		// listener rather than right after create().
		dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent));
		return dialog;
	}
}
