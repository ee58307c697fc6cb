/*
 * Builds a title bar in code as a RelativeLayout holding a left button, a centred title and a
 * right button, all created once in the constructor. Backgrounds and button text colour come from
 * DrawableIds and ColorValues, and sizes are converted from dp with DeviceUtils.dpToPx. The
 * getters expose the three views; nothing here sets their text or click handling.
 */
package com.example.ewansocialsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ewansocialsdk.util.ColorValues;
import com.example.ewansocialsdk.util.DrawableIds;

import com.cw.gamebox.common.DeviceUtils;

public class TitleBarLayout extends RelativeLayout {
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;

	public TitleBarLayout(Context context) {
		super(context);
		this.initViews(context);
	}

	private void initViews(Context context) {
		setBackgroundResource(DrawableIds.titleBg);

		leftButton = new Button(context);
		// Both buttons are 30dp square, converted to pixels so they keep the same physical size
		// across screen densities.
		LayoutParams leftParams = new LayoutParams(
				DeviceUtils.dpToPx(context, 30), DeviceUtils.dpToPx(
						context, 30));
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		leftParams.leftMargin = DeviceUtils.dpToPx(context, 15);

		leftButton.setLayoutParams(leftParams);
		leftButton.setBackgroundResource(DrawableIds.titleLeftBtn);
		leftButton.setTextColor(ColorValues.buttonText);
		// This padding is in raw pixels, not dp, so its visual size varies with density, unlike
		// the sizes and margins.
		leftButton.setPadding(25, 0, 0, 0);
		leftButton.setTextSize(16);
		leftButton.setMinWidth(DeviceUtils.dpToPx(context, 30));
		this.addView(leftButton);

		titleView = new TextView(context);
		LayoutParams tvParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT centres the title without regard to the buttons, so a long title can
		// run under them.
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		titleView.setLayoutParams(tvParams);
		titleView.setTextSize(18);
		titleView.setText("");
		titleView.setTextColor(Color.WHITE);
		this.addView(titleView);

		rightButton = new Button(context);
		LayoutParams righeParams = new LayoutParams(
				DeviceUtils.dpToPx(context, 30), DeviceUtils.dpToPx(
						context, 30));
		righeParams.rightMargin = DeviceUtils.dpToPx(context, 15);
		// The one-argument addRule sets the rule to TRUE, the same as the two-argument form used
		// elsewhere.
		righeParams.addRule(ALIGN_PARENT_RIGHT);
		righeParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

		rightButton.setLayoutParams(righeParams);
		rightButton.setBackgroundResource(DrawableIds.titleRightBtn);
		rightButton.setPadding(0, 0, 25, 0);
		titleView.setTextSize(18);
		rightButton.setTextColor(ColorValues.buttonText);

		// Added last, the right button draws above the title wherever the two overlap.
		this.addView(rightButton);

	}

	public Button getLeftBtn() {
		return leftButton;
	}

	public TextView getTitleTv() {
		return titleView;
	}

	public Button getRightBtn() {
		return rightButton;
	}

}
