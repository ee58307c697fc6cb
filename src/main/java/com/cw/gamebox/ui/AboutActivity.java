/*
 * Shows the about screen, whose rows open two web addresses, dial a phone number or copy a contact
 * id to the clipboard. Every target is read from a location getter on
 * GameBoxApplication.getInstance() at the moment of the click. initViews wires the rows and fills
 * two labels from those same getters, and onClick branches on the view id.
 */
package com.cw.gamebox.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.ui.base.TrackedActivity;

public class AboutActivity extends TrackedActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setPageId("20");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("regioncode")) {
                b.getString("regioncode");
            }
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.about_string_website_m).setOnClickListener(this);
        findViewById(R.id.about_string_website_c).setOnClickListener(this);
        findViewById(R.id.about_string_wechat).setOnClickListener(this);
        findViewById(R.id.about_string_tel).setOnClickListener(this);
        findViewById(R.id.about_contact_qq).setOnClickListener(this);
        
        // The label keeps its layout text when getLocationCountry() is empty; otherwise that value
        // is inserted into the about_string_wechat format string.
        TextView wechatTxt = (TextView) findViewById(R.id.about_string_wechat_txt);
        if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getLocationCountry())) {
            wechatTxt.setText(getString(R.string.about_string_wechat,
                    GameBoxApplication.getInstance().getLocationCountry()));
        }
        
        TextView qqTxt = (TextView) findViewById(R.id.about_contact_qq_id);
        if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getLocationCityCode())) {
            // %S upper-cases its argument, so a city code of "ab12" shows as 客服QQ(AB12); an empty
            // code leaves the layout text in place.
            qqTxt.setText(String.format("客服QQ(%S)",GameBoxApplication.getInstance().getLocationCityCode()));
        }
        
    }

    @Override
    public void onClick(View view) {
        // Every branch runs only when InitThreadLauncher.startOnce() returns true; otherwise the
        // click is dropped.
        if (InitThreadLauncher.startOnce()) {
            if (view.getId() == R.id.btn_public_topbar_back) {
                onBackPressed();
            } else if (view.getId() == R.id.about_string_website_c) {
                // Opens the getLocationPoi() value as a URI in whatever app handles ACTION_VIEW;
                // any exception from parsing or starting, such as no app handling the link, is
                // swallowed, so the tap does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets the viewer start in a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(GameBoxApplication.getInstance().getLocationPoi()));
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (view.getId() == R.id.about_string_website_m) {
                // Same path as the other website row, but the URI comes from getLocationRegion().
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(GameBoxApplication.getInstance().getLocationRegion()));
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (view.getId() == R.id.about_string_wechat) {
                // Copies the getLocationCountry() value only when it is non-empty; an empty value
                // makes the tap silent, with no toast.
                if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getLocationCountry())) {
                    // API levels below 11 lack android.content.ClipboardManager, so they use the
                    // older android.text.ClipboardManager.setText; newer levels set a plain-text
                    // ClipData as the primary clip.
                    if (android.os.Build.VERSION.SDK_INT < 11) {
                        ClipboardManager cmb = (ClipboardManager) AboutActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(GameBoxApplication.getInstance().getLocationCountry());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) AboutActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("acmewechat",
                                GameBoxApplication.getInstance().getLocationCountry());
                        cmb.setPrimaryClip(clip);
                    }
                    GameBoxApplication.showToast("已复制,请到微信上使用");
                }
            } else if (view.getId() == R.id.about_string_tel) {
                try {
                    // A tel: URI with ACTION_VIEW opens the dialer with the number filled in
                    // rather than placing the call; a failure to start is swallowed.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:" + GameBoxApplication.getInstance().getLocationCode()));
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (view.getId() == R.id.about_contact_qq) {
                // Same copy-to-clipboard path as the about_string_wechat row, using
                // getLocationCityCode() with its own clip label and toast.
                if (!TextUtils.isEmpty(GameBoxApplication.getInstance().getLocationCityCode())) {
                    if (android.os.Build.VERSION.SDK_INT < 11) {
                        ClipboardManager cmb = (ClipboardManager) AboutActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(GameBoxApplication.getInstance().getLocationCityCode());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) AboutActivity.this
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("acmeqq",
                                GameBoxApplication.getInstance().getLocationCityCode());
                        cmb.setPrimaryClip(clip);
                    }
                    GameBoxApplication.showToast("已复制,请到QQ上使用");
                }
            }
        }
    }
}
