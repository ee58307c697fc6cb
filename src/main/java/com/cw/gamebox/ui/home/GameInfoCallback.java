/*
 * Handles the reply to a request made for GameInfoFragment. A JSON result is wrapped in an
 * ArchivesResponse, the region code that came with it is stored on the fragment, and the fragment
 * is asked to show its intro module. A status reply is logged, and its message is shown as a toast
 * only when success is true.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GameInfoCallback extends ResponseHandler {

   final GameInfoFragment fragment;


   GameInfoCallback(GameInfoFragment fragment, Context context,
         Object[] params, Map<String, String> additionalParams) {
      super(context, params, additionalParams);
      this.fragment = fragment;
   }


   @Override
   public void onJsonResult(JSONObject result, String selectedRegionCode) {
      finish();

      // A null result returns before the region code is stored, so the fragment keeps its previous
      // code.
      if (result == null)
         return;

      ArchivesResponse response = new ArchivesResponse(result);
      fragment.regionCode = selectedRegionCode;

      fragment.showIntroModule(response);
   }


   @Override
   public void onStatus(boolean success, String message) {
      finish();
      LogUtil.e("GameInfoFragment", message);
      if (success) {
         GameBoxApplication.showToast(message);
      }
   }


   private void finish() {
   }

}
