/*
 * Shows the second intro page with the same lifecycle as the first: a drawable is decoded through
 * IntroductionActivity.decodeRawBitmap into the page's ImageView, and the bitmap is recycled in
 * onDestroy.
 */
package com.cw.gamebox.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.IntroductionActivity;

public class IntroPage2Fragment extends Fragment {

   private ImageView imageView;

   private Bitmap bitmap;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_introduction_2, container, false);
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      findViews();

      // The views must be looked up first, since imageView stays null until findViews runs on the
      // inflated layout.
      bitmap = IntroductionActivity.decodeRawBitmap(getActivity(),
            R.drawable.bg_introduction_pager_2);
      imageView.setImageBitmap(bitmap);
   }


   @Override
   public void onDestroy() {
      // Releases the decoded pixels when the fragment goes away; null is skipped when decoding
      // never happened, and the field is cleared so the bitmap is not recycled twice.
      if (bitmap != null) {
         bitmap.recycle();
         bitmap = null;
      }
      super.onDestroy();
   }


   private void findViews() {
      imageView = (ImageView) getView()
          .findViewById(R.id.ic_introduction_pager);
   }
}
