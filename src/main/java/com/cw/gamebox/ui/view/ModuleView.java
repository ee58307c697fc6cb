/*
 * Each section inflates a titled card layout in its constructor and fills its body only after
 * loadData's request for the card answers. The response's ads array is parsed into the shared ads
 * list. The body is then cleared, and bind, which subclasses override, adds the entry views.
 * onDataBound then marks the section loaded and tells the page. Each entry view carries its AdInfo
 * as a tag, so the one onClick handler can open whichever entry was tapped. Login, logout, data
 * changes and refresh all rerun the same request.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.model.AdInfo;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员中心的一个模块 (modeltypeid 7001-7009): 标题加卡片内容。
 * loadData asks the card's entries (ads: picture, title, jump type and value); the subclass lays
 * them out, and a tap on an entry opens its target through {@link Navigator}.
 */
public class ModuleView extends BaseModuleView implements View.OnClickListener {

    /**
     * Replaced by loadData only when it receives a non-empty code, so the last non-empty code is
     * kept.
     */
    protected String regionCode;
    protected final TextView titleView;
    protected final LinearLayout body;
    /**
     * Reused across loads: it is cleared and refilled on each successful answer, and subclasses
     * read it during bind and afterwards.
     */
    protected final List<AdInfo> ads = new ArrayList<AdInfo>();
    /**
     * Set by destroy so that answers arriving afterwards leave the views alone.
     */
    private boolean destroyed;

    public ModuleView(Activity context, ViewGroup root, ModuleBean module, String regionCode) {
        super(context, root, module);
        this.regionCode = regionCode;
        // Inflated without attaching; the page adds getView to its own layout.
        rootView = inflater.inflate(R.layout.view_module_section, root, false);
        titleView = (TextView) rootView.findViewById(R.id.module_title);
        body = (LinearLayout) rootView.findViewById(R.id.module_body);
        rootView.findViewById(R.id.module_subtitle).setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Requests the card's entries again and binds them; loaded either way once it answers. */
    public void loadData(String regionCode) {
        // Clears the loaded flag, so isLoaded stays false until this request answers.
        super.refresh();
        if (!TextUtils.isEmpty(regionCode)) {
            this.regionCode = regionCode;
        }
        Map<String, String> params = new HashMap<String, String>();
        // cardid is 0 when there is no module.
        params.put("cardid", Integer.toString(module == null ? 0 : module.getCardId()));
        params.put("regioncode", this.regionCode);
        HttpClient.request(context, ApiUrls.CARD_DETAIL, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String region) {
                if (destroyed) {
                    return;
                }
                ads.clear();
                // A non-object response or a missing ads array leaves the list empty, so bind
                // hides the section; items inside the array that are not objects are skipped.
                JSONArray arr = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("ads") : null;
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj != null) {
                            ads.add(new AdInfo(obj));
                        }
                    }
                }
                // Old entry views are removed before bind so a reload does not append a second
                // copy.
                body.removeAllViews();
                bind(ads);
                onDataBound();
            }

            @Override
            public void onFailure(int status, boolean showMessage, int errorCode, String message) {
                if (!destroyed) {
                    // On failure the previous entries and views stay, but the section still
                    // reports loaded.
                    onDataBound();
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The base refresh only clears the flag; this one requests the card again.
        loadData(regionCode);
    }

    /** Lays out the entries; this base shows each as a row with icon and title. */
    protected void bind(List<AdInfo> ads) {
        for (AdInfo ad : ads) {
            body.addView(entryView(ad, true, true, LinearLayout.HORIZONTAL));
        }
        rootView.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The member state changed: entries may differ per member level. */
    public void onLogin() {
        loadData(regionCode);
    }

    public void onLogout() {
        loadData(regionCode);
    }

    public void onDataChanged() {
        loadData(regionCode);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard refuses are dropped before the tag is read.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Object tag = v.getTag(R.id.module_entry_tag);
        if (tag instanceof AdInfo) {
            AdInfo ad = (AdInfo) tag;
            Navigator.open(context, null, ad.getTitle(), ad.getJumpType(), ad.getJumpValue(), regionCode);
        }
    }

    /** One tappable entry: its picture and/or its title, side by side or stacked. */
    protected View entryView(AdInfo ad, boolean withImage, boolean withText, int orientation) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(orientation);
        // Stacked entries are also centred horizontally; side-by-side entries are centred only
        // vertically.
        item.setGravity(Gravity.CENTER_VERTICAL | (orientation == LinearLayout.VERTICAL ? Gravity.CENTER_HORIZONTAL : 0));
        int pad = dp(6);
        item.setPadding(pad, pad, pad, pad);
        if (withImage) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With a title the picture is a 44dp square; without one it fills the width at 120dp
            // tall.
            int size = withText ? dp(44) : ViewGroup.LayoutParams.MATCH_PARENT;
            item.addView(image, new LinearLayout.LayoutParams(size, withText ? dp(44) : dp(120)));
            loadImage(image, ad.getImageUrl());
        }
        if (withText) {
            TextView text = new TextView(context);
            text.setText(ad.getTitle());
            text.setPadding(pad, 0, pad, 0);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            item.addView(text);
        }
        item.setTag(R.id.module_entry_tag, ad);
        item.setOnClickListener(this);
        return item;
    }

    protected void loadImage(ImageView image, String url) {
        // Skips empty URLs and activities that are finishing, so no Glide load starts for a
        // closing screen.
        if (!TextUtils.isEmpty(url) && !context.isFinishing()) {
            Glide.with(context).load(url).into(image);
        }
    }

    protected int dp(int value) {
        // Rounds to the nearest pixel: 6dp at density 1.5 gives 9 + 0.5 = 9.5, so 9.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
