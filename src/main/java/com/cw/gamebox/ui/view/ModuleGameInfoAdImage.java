/*
 * A module view that shows a game's screenshots as a horizontally scrolling, snapping gallery and
 * opens the full-screen photo viewer when an image is tapped. bindModule refills a shared URL list
 * and, on the first bind, preloads the first non-empty image as a bitmap. That image's width and
 * height choose the item layout and the aspect ratio applied to every item, and only then is the
 * adapter built and attached to the RecyclerView. Later binds reuse that adapter and only notify
 * it.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cw.gamebox.AppConfig;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.ui.PhotoActivity;
import com.cw.gamebox.ui.helper.CustomSnapHelper;

import java.util.ArrayList;
import java.util.List;

public class ModuleGameInfoAdImage extends BaseModuleView implements OnItemClickListener {

    private LayoutInflater inflater = LayoutInflater.from(context);
    private List<String> imageUrls = new ArrayList<>();
    private RecyclerView recyclerView;
    private AdImageRvAdapter adapter;

    private Activity activity;
    private AppConfig loginManager;

    public ModuleGameInfoAdImage(Activity context, ViewGroup root, ModuleBean bean) {
        super(context, root, bean);

        // Inflated without a parent and hidden until bindModule runs; initRecyclerView looks up
        // views in this root, so it must stay after this assignment.
        rootView = inflater.inflate(R.layout.view_module_game_info_ad_image, null);

        activity = context;

        loginManager = AppConfig.getInstance();

        // AppConfig is initialized here only if it has not been initialized already.
        if (!loginManager.isInitialized()) {
            loginManager.init(context);
        }

        initRecyclerView();
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    public void bindModule(GameInfo2 detail) {
        if (detail == null) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);

            // Refilling the list in place keeps the same object the adapter was built on, so
            // notifyDataSetChanged shows the new URLs. getImageList must not return null, because
            // addAll then throws NullPointerException.
            imageUrls.clear();
            imageUrls.addAll(detail.getImageList());

            int size = imageUrls.size();

            if (size > 0) {

                // Index of the first non-empty URL, used only to measure the gallery's aspect
                // ratio; for "" followed by "a.jpg" it is 1. If every URL is empty it stays -1 and
                // nothing loads, though the module stays visible.
                int position = -1;

                for (int i = 0; i < size; ++i) {
                    String url = imageUrls.get(i);
                    if (!TextUtils.isEmpty(url)) {
                        position = i;
                        break;
                    }
                }

                if (position >= 0) {
                    if (adapter == null) {

                        // When image loading is not allowed, no adapter is created, and the next
                        // bind tries again because adapter is still null.
                        if (NetworkUtils.canLoadImage(context)) {

                            RequestBuilder<Bitmap> builder = Glide.with(context)
                                    .asBitmap()
                                    .load(imageUrls.get(position))
                                    .diskCacheStrategy(DiskCacheStrategy.DATA);

                            builder.listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Checked again because another bind may have built the
                                    // adapter while this preload was running.
                                    if (adapter == null) {
                                        if (resource != null) {
                                            int picWidth = resource.getWidth();
                                            int picHeight = resource.getHeight();
                                            // For a 1080 by 1920 image the ratio is 1080:1920, and
                                            // since the width is smaller, the vertical item layout
                                            // is chosen; square or wider images use the horizontal
                                            // one.
                                            String imageRatio = picWidth + ":" + picHeight;

                                            int layoutId;
                                            if (picWidth < picHeight) {
                                                layoutId = R.layout.list_item_game_media_vertical;
                                            } else {
                                                layoutId = R.layout.list_item_game_media_horizontal;
                                            }

                                            // The adapter is given the imageUrls field itself, the
                                            // same list bindModule refills.
                                            adapter = new AdImageRvAdapter(layoutId, imageUrls, imageRatio);
                                            recyclerView.setAdapter(adapter);
                                            adapter.setOnItemClickListener(ModuleGameInfoAdImage.this);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                                            recyclerView.setLayoutManager(layoutManager);
                                            // Attached once, together with the adapter, since this
                                            // branch runs only while adapter is null.
                                            CustomSnapHelper helper = new CustomSnapHelper();
                                            helper.attachToRecyclerView(recyclerView);
                                        }
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // On failure no adapter is created, so the gallery stays empty
                                    // until a later bind succeeds.
                                    return false;
                                }
                            }).preload();

                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        }

        // Called on every path, including a null detail and an empty image list.
        onDataBound();
    }

    private void initRecyclerView() {
        // Made visible here, but it has no adapter until the first preload succeeds.
        recyclerView = getRootView().findViewById(R.id.module_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 防抖动
        if (!ClickGuard.isClickAllowed()) {
            // Repeat clicks that ClickGuard rejects are dropped.
            return;
        }
        // The cast to ArrayList below holds because this adapter was built on imageUrls, an
        // ArrayList.
        AdImageRvAdapter rvAdapter = (AdImageRvAdapter) adapter;
        List<String> strings = rvAdapter.getData();
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putStringArrayListExtra("photo", (ArrayList<String>) strings);
        // Tells PhotoActivity which entry of the photo list to open first.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * 内部适配器
     */
    public class AdImageRvAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Width and height joined with a colon, such as 1080:1920, taken from the first image and
         * applied to every item.
         */
        private String imageRatio;

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            loadImage(helper, item);
        }

        public AdImageRvAdapter(int layoutResId, List<String> data, String imageRatio) {
            super(layoutResId, data);
            this.imageRatio = imageRatio;
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Every item's image gets the ratio measured from the first image, so all items share
            // one shape; its layout params must be ConstraintLayout params, or the cast throws
            // ClassCastException.
            View image = view.findViewById(R.id.item_image);
            ((ConstraintLayout.LayoutParams) image.getLayoutParams()).dimensionRatio = imageRatio;
            return super.createBaseViewHolder(view);
        }

        protected void loadImage(BaseViewHolder helper, String url) {

            // Empty or null URLs get the loading background directly, while non-empty ones load
            // only when NetworkUtils.canLoadImage allows it.
            if (!TextUtils.isEmpty(url)) {

                if (NetworkUtils.canLoadImage(helper.getView(R.id.item_image))) {

                    Glide.with(helper.getView(R.id.item_image))
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.bg_image_on_loading)
                            .error(R.drawable.bg_image_on_loading)
                            .fallback(R.drawable.bg_image_on_loading)
                            .transition(NetworkUtils.getImageTransition())
                            .into((ImageView) helper.getView(R.id.item_image));
                }
            } else {

                helper.setImageResource(R.id.item_image, R.drawable.bg_image_on_loading);
            }
        }
    }
}
