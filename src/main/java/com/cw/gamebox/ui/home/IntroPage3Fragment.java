/*
 * Shows the last intro page, a background image with a begin button. After the image is set, an
 * IntroPreDrawListener measures the image against its parent on a later draw pass and calls
 * scaleView on both views with the computed scale. Pressing begin stores a flag for the installed
 * version name in the default shared preferences and then sends the hosting activity's class name
 * through ActionReceiverRegistrar. The fields imageView, beginButton, laidOut and scale are
 * package-private so that listener can read and set them.
 */
package com.cw.gamebox.ui.home;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cw.gamebox.R;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.receiver.ActionReceiverRegistrar;
import com.cw.gamebox.ui.IntroductionActivity;

public class IntroPage3Fragment extends Fragment implements View.OnClickListener {

   ImageView imageView;

   View beginButton;

   /**
    * Set to true by IntroPreDrawListener once scaling is done, so the views are rescaled only
    * once.
    */
   boolean laidOut = false;

   /**
    * Factor used by scaleView. It stays 0 until IntroPreDrawListener computes it, so calling
    * scaleView earlier would shrink sizes and margins to zero.
    */
   float scale = 0.0f;

   private Bitmap bitmap;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_introduction_3, container,
            false);
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      findViews();

      bitmap = IntroductionActivity.decodeRawBitmap(getActivity(),
            R.drawable.bg_introduction_pager_3);
      imageView.setImageBitmap(bitmap);

      // Sizes are not known until layout, so the scaling is left to a pre-draw listener instead of
      // being done here.
      imageView.getViewTreeObserver().addOnPreDrawListener(new IntroPreDrawListener(this));
   }


   @Override
   public void onDestroy() {
      if (bitmap != null) {
         bitmap.recycle();
         bitmap = null;
      }
      super.onDestroy();
   }


   private void findViews() {
      imageView = (ImageView) getView().findViewById(R.id.ic_introduction_pager);
      beginButton = getView().findViewById(R.id.btn_introduction_begin);

      beginButton.setOnClickListener(this);
   }


   /**
    * Rebuilds the view's RelativeLayout params with width, height and all four margins multiplied
    * by scale, keeping every layout rule. MATCH_PARENT and WRAP_CONTENT are passed through
    * unchanged, since they are flags and not sizes. Example: with scale 1.5, a 200x80 button with
    * a 10 px top margin becomes 300x120 with a 15 px margin; the int casts drop any fraction.
    */
   final void scaleView(View view) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
            .getLayoutParams();

      // 按比例缩放尺寸和边距
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            (params.width != RelativeLayout.LayoutParams.MATCH_PARENT && params.width != RelativeLayout.LayoutParams.WRAP_CONTENT)
                  ? (int) (params.width * scale) : params.width,
            (params.height != RelativeLayout.LayoutParams.MATCH_PARENT && params.height != RelativeLayout.LayoutParams.WRAP_CONTENT)
                  ? (int) (params.height * scale) : params.height);

      for (int i = 0; i < params.getRules().length; i++) {
         lp.addRule(i, params.getRules()[i]);
      }
      lp.setMargins((int) (params.leftMargin * scale), (int) (params.topMargin * scale),
            (int) (params.rightMargin * scale), (int) (params.bottomMargin * scale));

      view.setLayoutParams(lp);
   }


   @Override
   public void onClick(View v) {
      // Only the begin button is handled; clicks from any other view fall through and do nothing.
      switch (v.getId()) {
         case R.id.btn_introduction_begin: {
            try {
               // Writes false under a key equal to the installed versionName; commit writes
               // synchronously before the action is sent.
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
               PackageInfo info = PackageUtils.getPackageInfo(getActivity(),
                     getActivity().getPackageName(), 0);
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean(info.versionName, false);
               editor.commit();

            } catch (PackageManager.NameNotFoundException e) {

            }

            // The action carries the hosting activity's class name.
            ActionReceiverRegistrar.sendAction(getActivity(), getActivity().getClass()
                  .getName());

            break;
         }
      }
   }
}
