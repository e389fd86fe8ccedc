/*
 * The preference hands its whole view to the app's configuration, passing no promo bitmap or
 * texts. createProductInfoView builds one entry, an icon beside a text in a horizontal
 * LinearLayout. A tap on the entry opens the given package in the market.
 */
package com.bridevan.wallpaper.mainlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the app's product entries in the settings; a tap on one opens it in the market.
 */
public class ProductInfoPreference extends Preference {

	public ProductInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// AppBasicData.sAppData must already be set.
		return AppBasicData.sAppData.createProductInfoPreferenceContents(getContext(), null, null, null, null);
	}

	public static View createProductInfoView(Context context, final AppBasicData appData, String startText, int iconId,
			Bitmap bitmap, String preLink, String linkName, String postLink, String endText, final String packageId) {
		LinearLayout entry = new LinearLayout(context);
		ImageView icon = new ImageView(context);
		// A supplied bitmap takes precedence over iconId.
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			icon.setImageResource(iconId);
		}
		TextView text = new TextView(context);
		// A null startText becomes empty; the other parts are joined as given.
		text.setText((startText == null ? "" : startText) + preLink + linkName + postLink + endText);
		entry.addView(icon);
		entry.addView(text);
		// The market prefix and referrer are read from appData when the entry is tapped.
		entry.setOnClickListener(view -> StaticUtil.showInMarket(view.getContext(), packageId,
				appData.MARKET_PREFIX(), appData.REFERRER_PROMO_STD()));
		return entry;
	}
}
