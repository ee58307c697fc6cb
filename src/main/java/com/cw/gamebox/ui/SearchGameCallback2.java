/*
 * Fills SearchGameActivity's result sections from one search reply, with the type passed in
 * picking the section: 1 for games, 2 for gift packs, 3 for strategy archives. Each branch
 * replaces the activity's list and adjusts the empty, count and more views. It also stores the
 * region code that the matching open-item listener later puts in its intent, and notifies the
 * adapter. Status and error handling only log and toast.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.view.View;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class SearchGameCallback2 extends ResponseHandler {

    final SearchGameActivity activity;
    /**
     * Only 1, 2 and 3 do anything; any other value still switches to the result layout but leaves
     * every list unchanged.
     */
    private final int type;

    SearchGameCallback2(final SearchGameActivity activity, final Context context, final Object[] argsInfo, final Map<String, Object> params,
                        final int type) {
        super(context, argsInfo, params);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String regionCode) {
        // The layouts switch before the null check, so even a null reply hides the pre-search
        // layout.
        activity.beforeSearchLayout.setVisibility(View.INVISIBLE);
        activity.afterSearchLayout.setVisibility(View.VISIBLE);
        if (jsonObject != null) {
            switch (type) {
                case 1:
                    GameListResult gameList1 = new GameListResult(jsonObject);
                    if (gameList1 != null && gameList1.getList() != null && gameList1.getList().getList() != null) {
                        // App names and download beans are attached before the games are copied
                        // into gameList, so rows already carry download data when the adapter
                        // redraws.
                        DownloadHelper.fillAppNames(gameList1.getList().getList());
                        DownloadHelper.attachDownloadBeans(gameList1.getList
                                ().getList());
                        activity.gameList.clear();
                        // gameResultPage is reset and then counts only the games whose search flag
                        // is 1, not the list size. Example: 5 games with 3 flagged put 3 in the
                        // count text and hide the empty layout, while 5 games with none flagged
                        // show the empty layout.
                        activity.gameResultPage = 0;
                        activity.gameList.addAll(gameList1.getList().getList());
                        // The more text is hidden for one or two games; an empty list leaves it as
                        // it was.
                        if (2 >= activity.gameList.size() && activity.gameList.size() > 0) {
                            activity.gameMoreText.setVisibility(View.GONE);
                        }
                        for (Game game : activity.gameList) {
                            if (1 == game.getSearchFlag()) {
                                activity.gameResultPage++;
                            }
                        }
                        if (activity.gameResultPage == 0) {
                            activity.gameEmptyLayout.setVisibility(View.VISIBLE);
                        } else
                            activity.gameEmptyLayout.setVisibility(View.GONE);
                        activity.gameResultCountText.setText(activity.getResources().getString(R.string.search_result_tip_Text,
                                activity.gameResultPage));

                        activity.gameRegionCode = regionCode;
                        // The adapter receives the same region code as its source page.
                        activity.gameAdapter.setSourcePage
                                (regionCode);
                        activity.gameAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    GiftPackListResult giftPackList = new GiftPackListResult(jsonObject);
                    if (giftPackList != null && giftPackList.getList() != null && giftPackList.getList().getList() != null) {
                        activity.giftList.clear();
                        activity.giftResultPage = 0;
                        activity.giftList.addAll(giftPackList.getList().getList());
                        // Unlike the game branch, this check has no lower bound, so an empty gift
                        // list also hides the more text.
                        if (2 >= activity.giftList.size()) {
                            activity.giftMoreText.setVisibility(View.GONE);
                        }
                        for (GiftPack giftPack : activity.giftList) {
                            if (1 == giftPack.getSearchFlag()) {
                                activity.giftResultPage++;
                            }
                        }
                        if (activity.giftResultPage == 0) {
                            activity.giftEmptyLayout.setVisibility(View.VISIBLE);
                        } else
                            activity.giftEmptyLayout.setVisibility(View.GONE);
                        activity.giftResultCountText.setText(activity.getResources().getString(R.string
                                .search_result_tip_Text, activity.giftResultPage));
                        // The gift region code is kept in hotWordsRegionCode, which
                        // SearchGameOpenGiftPackListener reads.
                        activity.hotWordsRegionCode = regionCode;
                        activity.giftAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    ArchivesResponse archivesReponse = new ArchivesResponse(jsonObject);
                    if (archivesReponse != null && archivesReponse.getList() != null && archivesReponse.getList().getList() != null) {

                        activity.strategyList.clear();
                        activity.strategyList.addAll(archivesReponse.getList().getList());
                        // The layout and the more text are made visible first, so a hidden state
                        // left by an earlier result does not carry over.
                        activity.strategyResultLayout.setVisibility(View.VISIBLE);
                        activity.archivesMoreText.setVisibility(View.VISIBLE);
                        if (activity.strategyList.size() == 0) {
                            activity.strategyResultLayout.setVisibility(View.GONE);
                            // This break leaves the whole switch, so an empty result keeps the old
                            // giftRegionCode and skips the adapter notification.
                            break;
                        } else {
                            if (2 >= activity.strategyList.size() && activity.strategyList.size() > 0) {
                                activity.archivesMoreText.setVisibility(View.GONE);
                            }
                        }
                        // The strategy region code goes into giftRegionCode, which
                        // SearchGameOpenArchivesListener reads.
                        activity.giftRegionCode = regionCode;
                        activity.strategyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStatus(final boolean toast, final String msg) {
        LogUtil.e("SearchGameActivity", msg);
        if (toast) {
            GameBoxApplication.showToast(msg);
        }
    }

    @Override
    public void handleError(final int code, final Exception e) {
        if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
            GameBoxApplication.showToast(e.getMessage());
        } else if (code == ErrorCodes.NETWORK_REQUEST_FAILED) {
            GameBoxApplication.showToast("服务器连接失败");
        }
        super.handleError(code, e);
    }


}
