/*
 * Fills a RecyclerView list of VIP privilege rows. For each VipPrivilegeBean the adapter sets the
 * title and has its Holder draw the privilege's detail. The Holder fills the limit and description
 * rows and a set of underlined link views. It then picks one content block by the detail's type
 * (image, seven-day check-in, up to three gift packs, a voucher, a voucher gated on certification,
 * or a week/month card) and inflates that block from a ViewStub. Clicks go through ClickGuard and
 * then open another screen through the Activity in the adapter's weak reference, passing the
 * source string saved by the last bind that brought an action.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GiftPackItem;
import com.cw.gamebox.model.PrivilegeDetail;
import com.cw.gamebox.model.SignInInfo;
import com.cw.gamebox.model.TicketInfo;
import com.cw.gamebox.model.VipPrivilegeBean;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.VipGiftPackCenterActivity;
import com.cw.gamebox.ui.WebActivity;
import com.cw.gamebox.ui.WeekMonthCardTabActivity;
import com.cw.gamebox.view.SubtextTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class VipPrivilegeCenterListRvAdapter extends BaseQuickAdapter<VipPrivilegeBean, VipPrivilegeCenterListRvAdapter.Holder>{
    /**
     * Held weakly so the adapter does not keep the Activity reachable. Each context, string lookup
     * and screen start below calls get() on it.
     */
    WeakReference<Activity> activityRef;

    /**
     * Every row inflates the single layout list_item_privilege_center. The blocks for each type
     * are ViewStubs inside it that stay uninflated until a bind needs them.
     */
    public VipPrivilegeCenterListRvAdapter(Activity activity, List<VipPrivilegeBean> data) {
        super(R.layout.list_item_privilege_center,data);
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // The privilege id is used as the view type, so holders are recycled only among rows with
        // the same id. For example, rows with ids 3 and 5 never share a holder. The cached detail
        // and the inflated stubs of a recycled holder therefore always come from a row with the
        // same privilege id.
        VipPrivilegeBean item = getData().get(position);
        int type = item.getPrivilegeId();
        return type;
    }

    @Override
    protected void convert(Holder helper, VipPrivilegeBean item) {
            // BaseQuickAdapter calls this for each bind of a row; all work is delegated to
            // bindPrivilege.
            bindPrivilege(helper,item);
    }

    /**
     * Records the bean on the holder, then draws the detail and finally the title.
     */
    protected void bindPrivilege(Holder holder, VipPrivilegeBean item) {
        holder.privilege = item;
        holder.bindDetail(item);
        holder.titleView.setText(item.getTitle());
    }
    public class Holder extends BaseViewHolder{
        /**
         * The bean from the most recent bind of this holder.
         */
        private VipPrivilegeBean privilege;

        private LinearLayout privilegeLayout;
        /**
         * Container for the link TextViews that bindDetail creates at run time; it is emptied and
         * refilled on each bind that has an action.
         */
        private LinearLayout linkLayout;

        private TextView titleView;
        private FrameLayout infoLayout;
        private TextView limitTitleView;
        private TextView limitView;
        private TextView desTitleView;
        private TextView desView;
        /**
         * Copied from the detail on each bind that has an action and read by every click listener
         * at click time. Most listeners pass an empty string in its place when it is null.
         */
        private String source;

        /**
         * Only views that are always present in the row layout are looked up here. Views inside
         * the ViewStubs exist only after inflation, so bindDetail looks them up on each bind.
         */
        public Holder(View itemView){
            super(itemView);
            privilegeLayout = (LinearLayout)getView(R.id.vip_center_privilege_layout);
            linkLayout = (LinearLayout)getView(R.id.vip_center_privilege_link_layout);

            titleView  = (TextView)getView(R.id.txt_privilege_info_title);
            infoLayout = (FrameLayout)getView(R.id.privilege_info_layout);
            limitTitleView = (TextView)getView(R.id.title_vip_center_privilege_limit);
            limitView = (TextView)getView(R.id.txt_vip_center_privilege_limit);
            desTitleView = (TextView)getView(R.id.title_vip_center_privilege_des);
            desView = (TextView)getView(R.id.txt_vip_center_privilege_des);
        }

        /**
         * The detail from the last bind whose action was non-null. It stays null until such a bind
         * happens.
         */
        private PrivilegeDetail detail = null;
        /**
         * The limit, description and link rows and source are filled on every bind that brings a
         * non-null action. A bind without one keeps the cached detail and redraws only the
         * content section below.
         */
        public void bindDetail(VipPrivilegeBean item) {
            if (item.getAction() != null) {
                if (item.getAction() != null){
                    this.detail = item.getAction();
                    source = this.detail.source;
                    // The title and value views are shown or hidden together, so an empty or null
                    // limit text also hides the label. This also clears the limit left by a
                    // recycled row.
                    if(!TextUtils.isEmpty(this.detail.getLimitText())){
                        limitTitleView.setVisibility(View.VISIBLE);
                        limitView.setVisibility(View.VISIBLE);
                        limitView.setText(this.detail.getLimitText());
                    }else{
                        limitTitleView.setVisibility(View.GONE);
                        limitView.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(this.detail.getDescription())){
                        desTitleView.setVisibility(View.VISIBLE);
                        desView.setVisibility(View.VISIBLE);
                        desView.setText(this.detail.getDescription());
                    }else{
                        desTitleView.setVisibility(View.GONE);
                        desView.setVisibility(View.GONE);
                    }
                    //特权链接
                    linkLayout.removeAllViews();
                    // The old link views were removed just above, so a rebind replaces the links
                    // rather than appending to them.
                    List<PrivilegeDetail.PrivilegeLink> linkList = this.detail.getLinks();
                    if (linkList != null && linkList.size() > 0) {
                        for (int i = 0; i < linkList.size(); i++) {
                            PrivilegeDetail.PrivilegeLink link = linkList.get(i);
                            // Each link row fills the width, with 10dp side margins and a 32dp gap
                            // above it, converted to pixels through the Activity.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = params.rightMargin = com.cw.gamebox.common.DeviceUtils.dpToPx(activityRef.get(), 10);
                            params.topMargin = com.cw.gamebox.common.DeviceUtils.dpToPx(activityRef.get(), 32);
                            // A null entry adds no view; the entries around it are still laid out
                            // in order.
                            if (link != null) {
                                TextView tv = new TextView(activityRef.get());
                                tv.setTextColor(Color.WHITE);
                                // The underline covers the whole text, from index 0 to its length.
                                // The link object is stored under item_tag so that
                                // linkClickListener can read it back.
                                SpannableString spannableString = new SpannableString(link.getText());
                                spannableString.setSpan(new UnderlineSpan(), 0, link.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv.setText(spannableString);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                tv.setTag(R.id.item_tag, link);
                                tv.setOnClickListener(linkClickListener);
                                linkLayout.addView(tv, params);
                            }
                        }
                    }
                }
            }
            // Reached with null only when this holder has never been bound with an action; no
            // content block is drawn then.
            if (this.detail == null) {
                return ;
            }

            //特权内容
            PrivilegeDetail.PrivilegeContent c = detail.getContent();
            // Without content the method stops here, and any block this holder inflated earlier
            // stays as it was.
            if(c == null) return;
            // The detail type picks the content block: 0 image, 1 check-in, 2 gift packs, 3
            // voucher, 4 voucher gated on certification, 5 week/month card. Any other value draws
            // no block.
            if (detail.getType() == 0){
                if (!TextUtils.isEmpty(c.getImageUrl())) {
                    // Setting a ViewStub to VISIBLE inflates its layout the first time and later
                    // only shows the inflated view. The inner ids looked up below exist only after
                    // this call.
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_image);
                    viewStub.setVisibility(View.VISIBLE);
                    ImageView imgCard = (ImageView) getView(R.id.privilege_image_card_img);
                    // The load chain runs only when canLoadImage is true. Otherwise the image
                    // keeps whatever it showed before.
                    if (NetworkUtils.canLoadImage(imgCard)) {
                        Glide.with(imgCard)
                                .load(c.getImageUrl())
                                .placeholder(R.drawable.bg_image_on_loading)
                                .error(R.drawable.bg_image_on_loading)
                                .fallback(R.drawable.bg_image_on_loading)
                                .transition(NetworkUtils.getImageTransition())
                                .into(imgCard);
                    }
                }
            }
            else if (detail.getType() == 1) {
                // The check-in block is drawn only when the content carries SignInInfo.
                SignInInfo signInInfo = c.getSignInInfo();
                if (signInInfo != null) {
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_checkin);
                    viewStub.setVisibility(View.VISIBLE);
                    TextView signInBtn = (TextView) getView(R.id.item_btn_checkin);
                    TextView[] arrDays = new TextView[]{
                            (TextView) getView(R.id.item_vip_checkin_day_1),
                            (TextView) getView(R.id.item_vip_checkin_day_2),
                            (TextView) getView(R.id.item_vip_checkin_day_3),
                            (TextView) getView(R.id.item_vip_checkin_day_4),
                            (TextView) getView(R.id.item_vip_checkin_day_5),
                            (TextView) getView(R.id.item_vip_checkin_day_6),
                            (TextView) getView(R.id.item_vip_checkin_day_7)
                    };
                    TextView[] arrCalendars = new TextView[]{
                            (TextView) getView(R.id.item_vip_checkin_calendar_1),
                            (TextView) getView(R.id.item_vip_checkin_calendar_2),
                            (TextView) getView(R.id.item_vip_checkin_calendar_3),
                            (TextView) getView(R.id.item_vip_checkin_calendar_4),
                            (TextView) getView(R.id.item_vip_checkin_calendar_5),
                            (TextView) getView(R.id.item_vip_checkin_calendar_6),
                            (TextView) getView(R.id.item_vip_checkin_calendar_7)
                    };
                    // The button is tagged with the SignInInfo for checkInClickListener and wired
                    // even when the day row below is not filled.
                    signInBtn.setTag(signInInfo);
                    signInBtn.setOnClickListener(checkInClickListener);
                    List<Integer> days = signInInfo.getDays();
                    // The seven day cells are filled only when a rule URL exists and the server
                    // sent at least seven daily counts. Otherwise the cells keep their previous
                    // text.
                    if (!TextUtils.isEmpty(signInInfo.getRuleUrl())) {
                        if (days != null && days.size() >= 7) {
                            for (int i = 0; i < 7; i++) {
                                if (i < days.size()) {
                                    // Each cell shows its count followed by the unit "次".
                                    arrDays[i].setText(days.get(i) + "次");
                                }
                                // Cells before signedCount get the signed icon and the rest get
                                // the unsigned icon. With signedCount 3, cells 0–2 are signed and
                                // cells 3–6 are unsigned.
                                if (i < signInInfo.getSignedCount()) {
                                    arrDays[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_vip_signin_day_signed);
                                } else {
                                    arrDays[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_vip_signin_day_unsigned);
                                }
                            }

                            // With status 0 the "today" label goes on the first unsigned cell,
                            // index signedCount, capped at the last cell. With signedCount 3 it
                            // goes on cell 3; with 7 or more it goes on cell 6.
                            if (signInInfo.getStatus() == 0) {
                                if (signInInfo.getSignedCount() < 7) {
                                    arrCalendars[signInInfo.getSignedCount()].setText("今天");
                                } else {
                                    arrCalendars[6].setText("今天");
                                }
                            } else {
                                // With any other status the label goes on the last signed cell,
                                // index signedCount − 1. With signedCount 3 it goes on cell 2;
                                // above 7 it goes on cell 6.
                                if (signInInfo.getSignedCount() <= 7) {
                                    arrCalendars[signInInfo.getSignedCount() - 1].setText("今天");
                                } else {
                                    arrCalendars[6].setText("今天");
                                }
                            }
                        }
                    }
                }
            }
            else if (detail.getType() == 2) {
                // The gift-pack block is drawn only for a non-empty pack list.
                List<GiftPackItem> list = c.getGiftPacks();
                if (list != null && list.size() > 0) {
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_giftpack);
                    viewStub.setVisibility(View.VISIBLE);

                    LinearLayout[] arrLayouts = new LinearLayout[]{
                            (LinearLayout) getView(R.id.item_gamepack_layout_1),
                            (LinearLayout) getView(R.id.item_gamepack_layout_2),
                            (LinearLayout) getView(R.id.item_gamepack_layout_3)
                    };
                    ImageView[] arrIcons = new ImageView[]{
                            (ImageView) getView(R.id.item_gamepack_icon_1),
                            (ImageView) getView(R.id.item_gamepack_icon_2),
                            (ImageView) getView(R.id.item_gamepack_icon_3)
                    };
                    TextView[] arrNames = new TextView[]{
                            (TextView) getView(R.id.item_gamepack_name_1),
                            (TextView) getView(R.id.item_gamepack_name_2),
                            (TextView) getView(R.id.item_gamepack_name_3)
                    };
                    TextView[] arrNums = new TextView[]{
                            (TextView) getView(R.id.item_gamepack_num_1),
                            (TextView) getView(R.id.item_gamepack_num_2),
                            (TextView) getView(R.id.item_gamepack_num_3)
                    };
                    ((TextView) getView(R.id.item_btn_more)).setOnClickListener(giftPackClickListener);
                    // The block always has three slots. With two packs, slots 0 and 1 are filled
                    // and slot 2 becomes INVISIBLE, which keeps its space in the layout. Each
                    // shown slot, like the more button, opens the gift-pack center.
                    for (int i = 0; i < 3; i++) {
                        if (i < list.size()) {
                            arrLayouts[i].setVisibility(View.VISIBLE);
                            arrLayouts[i].setOnClickListener(giftPackClickListener);
                            GiftPackItem giftPackItem = list.get(i);
                            // With an empty URL the placeholder is set directly. With a URL, the
                            // icon changes only when canLoadImage allows loading.
                            if (!TextUtils.isEmpty(giftPackItem.getIconUrl())) {
                                if (NetworkUtils.canLoadImage(arrIcons[i])) {
                                    Glide.with(arrIcons[i])
                                            .load(giftPackItem.getIconUrl())
                                            .placeholder(R.drawable.bg_icon_on_loading)
                                            .error(R.drawable.bg_icon_on_loading)
                                            .fallback(R.drawable.bg_icon_on_loading)
                                            .transition(NetworkUtils.getImageTransition())
                                            .into(arrIcons[i]);
                                }
                            } else {
                                arrIcons[i].setImageResource(R.drawable.bg_icon_on_loading);
                            }
                            arrNames[i].setText(giftPackItem.getName() == null ? "" : giftPackItem.getName());
                            // The count is formatted through string_num_giftpack; a null name
                            // shows as empty text.
                            arrNums[i].setText(activityRef.get().getString(R.string.string_num_giftpack, giftPackItem.getNum()));
                        } else {
                            arrLayouts[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            else if (detail.getType() == 3) {
                List<TicketInfo> ticketList = c.getTickets();
                // Only the first ticket is shown, and nothing is drawn when that first entry is
                // null.
                if (ticketList != null && ticketList.size() > 0 && ticketList.get(0) != null) {
                    TicketInfo ticket = ticketList.get(0);
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_ticket);
                    viewStub.setVisibility(View.VISIBLE);

                    SubtextTextView tvBalance = (SubtextTextView) getView(R.id.item_balance);
                    TextView tvStatus = (TextView) getView(R.id.item_status);
                    TextView tvTitle = (TextView) getView(R.id.item_title);
                    TextView tvDescription = (TextView) getView(R.id.item_description);
                    TextView tvValidity = (TextView) getView(R.id.item_validity);

                    tvBalance.setSubTextSizeDip(14);
                    tvBalance.setSubTextAlpha(255);

                    // The row bean goes under item_tag, which ticketClickListener reads. The
                    // ticket goes under the plain tag.
                    tvStatus.setTag(R.id.item_tag, item);
                    tvStatus.setOnClickListener(ticketClickListener);

                    tvStatus.setTag(ticket);
                    // A ticket without a title shows the fixed label "代金券".
                    tvTitle.setText(ticket.getTitle() == null ? "代金券" : ticket.getTitle());
                    tvValidity.setText(ticket.getValidity());

                    // A vipLimit of 0 hides the description and shows the string_receive_now text.
                    // Any other value fills both the description and the status text from that
                    // limit.
                    if (ticket.getVipLimit() == 0) {
                        tvDescription.setVisibility(View.GONE);
                        tvStatus.setText(activityRef.get().getString(R.string.string_receive_now));
                    } else {
                        tvDescription.setVisibility(View.VISIBLE);
                        tvDescription.setText(activityRef.get().getString(R.string.ticket_receive_type_general_vip_limit, ticket.getVipLimit()));
                        tvStatus.setText(activityRef.get().getString(R.string.ticket_receive_type_general_vip_limit2, ticket.getVipLimit()));
                    }

                    // Coupon type 2 shows the raw balance with the string_currency_discount
                    // subtext. Type 1 formats the face value through fill_bill_sign_string. Every
                    // other type formats the balance the same way. Types 1 and the default both
                    // clear the subtext that a recycled type 2 row may have left.
                    switch (ticket.getCouponType()) {
                        case 2:
                            String strSub = activityRef.get().getString(R.string.string_currency_discount);
                            tvBalance.setText(ticket.getBalance());
                            tvBalance.setSubText(strSub);
                            break;

                        case 1:
                            tvBalance.setText(activityRef.get().getString(R.string.fill_bill_sign_string, ticket.getFaceValue()));
                            tvBalance.setSubText(null);
                            break;
                        default:
                            tvBalance.setText(activityRef.get().getString(R.string.fill_bill_sign_string, ticket.getBalance()));
                            tvBalance.setSubText(null);
                            break;
                    }
                }
            }
            else if (detail.getType() == 4){
                // Uses the same ticket stub and fill rules as type 3, but chooses the status click
                // handling by the account's certification state.
                List<TicketInfo> dailyLookTicketList = c.getTickets();
                if (dailyLookTicketList != null && dailyLookTicketList.size() > 0 && dailyLookTicketList.get(0) != null) {
                    TicketInfo ticket = dailyLookTicketList.get(0);
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_ticket);
                    viewStub.setVisibility(View.VISIBLE);

                    TextView tips = (TextView) getView(R.id.item_tips);
                    View ticketView = getView(R.id.item_ticket_layout);

                    SubtextTextView tvBalance = (SubtextTextView) getView(R.id.item_balance);
                    TextView tvStatus = (TextView) getView(R.id.item_status);
                    TextView tvTitle = (TextView) getView(R.id.item_title);
                    TextView tvDescription = (TextView) getView(R.id.item_description);
                    TextView tvValidity = (TextView) getView(R.id.item_validity);

                    tvBalance.setSubTextSizeDip(14);
                    tvBalance.setSubTextAlpha(255);

                    // No listener is set here; the certification check at the end chooses one.
                    tvStatus.setTag(ticket);
                    tvTitle.setText(ticket.getTitle() == null ? "代金券" : ticket.getTitle());
                    tvValidity.setText(ticket.getValidity());

                    if (ticket.getVipLimit() == 0) {
                        tvDescription.setVisibility(View.GONE);
                        tvStatus.setText(activityRef.get().getString(R.string.string_receive_now));
                    } else {
                        tvDescription.setVisibility(View.VISIBLE);
                        tvDescription.setText(activityRef.get().getString(R.string.ticket_receive_type_general_vip_limit, ticket.getVipLimit()));
                        tvStatus.setText(activityRef.get().getString(R.string.ticket_receive_type_general_vip_limit2, ticket.getVipLimit()));
                    }

                    switch (ticket.getCouponType()) {
                        case 2:
                            String strSub = activityRef.get().getString(R.string.string_currency_discount);
                            tvBalance.setText(ticket.getBalance());
                            tvBalance.setSubText(strSub);
                            break;

                        case 1:
                            tvBalance.setText(activityRef.get().getString(R.string.fill_bill_sign_string, ticket.getFaceValue()));
                            tvBalance.setSubText(null);
                            break;
                        default:
                            tvBalance.setText(activityRef.get().getString(R.string.fill_bill_sign_string, ticket.getBalance()));
                            tvBalance.setSubText(null);
                            break;
                    }
                    // State 0 overrides the status text set above with the certification prompt,
                    // so this check must stay after the vipLimit branch. Without an account, or in
                    // any other state, the ticket is shown and its status opens the row's target.
                    UserAccount userAccount = GameBoxApplication.getUserAccount();
                    if (userAccount != null && userAccount.getCertificationState() == 0) {
                        tips.setVisibility(View.VISIBLE);
                        ticketView.setVisibility(View.GONE);
                        tvStatus.setText(R.string.string_real_name_certification);
                        tvStatus.setOnClickListener(certifyClickListener);
                    } else {
                        tips.setVisibility(View.GONE);
                        ticketView.setVisibility(View.VISIBLE);
                        tvStatus.setTag(R.id.item_tag, item);
                        tvStatus.setOnClickListener(ticketClickListener);
                    }
                }
            }
            else if (detail.getType() == 5) {
                // The card block is drawn only when the content has an image URL; its button opens
                // the week/month card screen.
                if (!TextUtils.isEmpty(c.getImageUrl())) {
                    ViewStub viewStub = (ViewStub)getView(R.id.viewstub_privilege_center_weekmonth_card);
                    viewStub.setVisibility(View.VISIBLE);
                    ImageView imgCard = (ImageView) getView(R.id.privilege_weekmonth_card_img);
                    if (NetworkUtils.canLoadImage(imgCard)) {
                        Glide.with(imgCard)
                                .load(c.getImageUrl())
                                .placeholder(R.drawable.bg_image_on_loading)
                                .error(R.drawable.bg_image_on_loading)
                                .fallback(R.drawable.bg_image_on_loading)
                                .transition(NetworkUtils.getImageTransition())
                                .into(imgCard);
                    }
                    TextView textViewBtn = (TextView) getView(R.id.privilege_weekmonth_card_btn);
                    textViewBtn.setOnClickListener(weekMonthClickListener);
                }
            }
        }
        /**
         * Each listener is a per-holder field, so it reads this holder's current source when
         * clicked, not the source at the time the listener was set.
         */
        private View.OnClickListener linkClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!ClickGuard.isClickAllowed())  return;

                Object obj = v.getTag(R.id.item_tag);
                if (obj instanceof PrivilegeDetail.PrivilegeLink) {
                    PrivilegeDetail.PrivilegeLink link = (PrivilegeDetail.PrivilegeLink) obj;
                    int linkType = link.getLinkType();
                    String linkUrl = link.getUrl();
                    // Opens the link's type and URL with a null first argument and an empty title.
                    Navigator.open(activityRef.get(), null, "", linkType, linkUrl,source==null ? "":source);
                }
            }
        };
        private View.OnClickListener certifyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickGuard.isClickAllowed())  return;

                Intent intent = new Intent(activityRef.get(), UserInfoSetPrivateActivity.class);
                intent.putExtra("ceritification_valid", true);
                // Starts the certification screen with request code 11001, which the host Activity
                // receives in its onActivityResult.
                activityRef.get().startActivityForResult(intent, 11001);
            }
        };
        private View.OnClickListener ticketClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickGuard.isClickAllowed())  return;

                Object obj = v.getTag(R.id.item_tag);
                if (obj instanceof VipPrivilegeBean) {
                    VipPrivilegeBean item = (VipPrivilegeBean) obj;
                    // The target comes from the row bean's title, type and data, read from
                    // item_tag, not from the ticket's fields.
                    Navigator.open(activityRef.get(),null,item.getTitle(), item.getType(), item.getData(), source==null?"":source);
                }
            }
        };
        private View.OnClickListener giftPackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickGuard.isClickAllowed())  return;

                // Used by every gift-pack slot and the more button alike; it opens the gift-pack
                // center regardless of which pack was tapped.
                VipGiftPackCenterActivity.start(activityRef.get(), source==null ? "" : source);
            }
        };
        private View.OnClickListener weekMonthClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickGuard.isClickAllowed())  return;
                // Opens the week/month card tabs, passing 0 and the current source.
                WeekMonthCardTabActivity.startWithBenefit(activityRef.get(), 0, source==null ? "" : source);
            }
        };
        private View.OnClickListener checkInClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickGuard.isClickAllowed())  return;

                Object obj = v.getTag();
                if(obj instanceof SignInInfo) {
                    String ruleUrl = ((SignInInfo)obj).getRuleUrl();
                    if(!TextUtils.isEmpty(ruleUrl)){
                        // Opens the check-in rule page only when the tagged SignInInfo has a rule
                        // URL. Unlike the other listeners, source is passed through even when it
                        // is null.
                        WebActivity.start(activityRef.get(), ruleUrl, source,null, 0, true);
                    }
                }
            }
        };
    }
}
