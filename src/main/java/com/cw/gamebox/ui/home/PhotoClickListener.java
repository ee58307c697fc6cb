/*
 * Handles a click on one of GameInfoFragment's loaded images, using the view's Integer tag as its
 * position. When the game has a preview video and the position is 0, the video URL is opened in an
 * external viewer. Any other click opens PhotoActivity with the game's image URL list and the
 * clicked position.
 */
package com.cw.gamebox.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.ui.PhotoActivity;

import java.util.ArrayList;
import com.example.ewansocialsdk.util.StringUtils;

class PhotoClickListener implements View.OnClickListener {

   final ImageLoadListener owner;


   PhotoClickListener(ImageLoadListener listener) {
      owner = listener;
   }


   @Override
   public void onClick(View v) {

      // 避免快速点击造成两次启动
      if (!InitThreadLauncher.startOnce()) {
         return;
      }

      // 如果有预览视频并且当前点击的是预览视频,启动平台默认播放器播放
      if (!StringUtils.isEmpty(owner.fragment.gameInfo.getVideo())
            && ((Integer) v.getTag()).intValue() == 0) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         Uri uri = Uri.parse(owner.fragment.gameInfo.getVideo());
         intent.setDataAndType(uri, "video/* ");
         owner.fragment.startActivity(intent);
      } else {
         // 这里都是图片,点击直接启动图片预览页面
         Intent intent = new Intent(owner.fragment.getActivity(),
               PhotoActivity.class);
         // The cast requires getImgList to return an ArrayList.
         intent.putStringArrayListExtra("photo",
               (ArrayList<String>) owner.fragment.gameInfo.getImgList());
         // A missing or non-Integer tag sends no position extra.
         if ((v.getTag() != null)
               && (v.getTag() instanceof Integer)) {
            intent.putExtra("position",
                  ((Integer) v.getTag()).intValue());
         }
         owner.fragment.getActivity().startActivity(intent);
      }
   }
}
