/*
 * Receives the reply to a RaidersFragment list request. Whatever the outcome, finishLoad first
 * clears the flag for the request's LoadType and updates the fragment's refresh indicator. A JSON
 * result becomes an ArchivesResponse that is passed to updateList, a null result shows "no data",
 * and a status reply shows the error view, logs the message, and toasts it only on success.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class RaidersCallback extends ResponseHandler {

   final RaidersFragment fragment;

   private final LoadType loadType;


   RaidersCallback(RaidersFragment fragment, Context context,
         Object[] params, Map<String, String> additionalParams, LoadType loadType) {
      super(context, params, additionalParams);
      this.fragment = fragment;
      this.loadType = loadType;
   }


   @Override
   public void onJsonResult(JSONObject result, String selectedRegionCode) {
      finishLoad();

      // Stored even when result is null; RaidersFragment sends it along when an archive is opened.
      fragment.selectedRegion = selectedRegionCode;
      if (result != null) {
         ArchivesResponse response = new ArchivesResponse(result);
         fragment.updateList(response);
      } else {
         fragment.showError("没有数据");
      }
   }


   @Override
   public void onStatus(boolean success, String message) {
      finishLoad();

      // 返回错误信息
      fragment.showError((success ? message : "噢~加载失败了"));
      LogUtil.e("GameRaidersFragment", message);
      if (success) {
         GameBoxApplication.showToast(message);
      }

   }


   private void finishLoad() {
      // 设置相应的请求标志
      if (loadType.equals(LoadType.REFRESH)) {
         fragment.isRefreshing = false;

         fragment.finishRefresh();

      } else if (loadType.equals(LoadType.LOADMORE)) {
         fragment.isLoadingMore = false;

         fragment.stopRefreshing();
      }
   }

}
