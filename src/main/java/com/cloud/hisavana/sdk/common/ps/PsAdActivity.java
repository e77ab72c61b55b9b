/*
 * Popup activity for an ad. It reads the ad, a response holding gp and ps link lists, and a gplink
 * string from the launching intent, and it finishes at once if any of them is missing. If all are
 * present, it records an impression and builds the views. The main button opens gpLink, each
 * recommended item opens its own deep link, and the cancel icon closes the popup. Every click is
 * tracked with a type (1 button, 2 item, 3 cancel). Before either kind of link is opened, the
 * shared ad object gets its calledUrlType and pslink app name updated, and then openDeepLink
 * starts the view intent.
 */
package com.cloud.hisavana.sdk.common.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.util.AdLogUtil;
import com.cloud.hisavana.sdk.common.widget.TranCircleImageView;
import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.transsion.core.utils.ScreenUtil;

import java.util.List;

public class PsAdActivity extends Activity {
    private AdsDTO ad;
    private List<AdPsResponseBody.PsLinkListDTO> psLinkList;
    private List<String> gpLinkList;
    private String gpLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTitle(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_ps);
        if (getIntent() != null) {
            // Only an extra of the expected type is taken; any other type leaves the field null,
            // and the check below then finishes the activity.
            if (getIntent().getSerializableExtra("tag_ad_bean") != null
                    && getIntent().getSerializableExtra("tag_ad_bean") instanceof AdsDTO) {
                ad = (AdsDTO) getIntent().getSerializableExtra("tag_ad_bean");
            }
            if (getIntent().getSerializableExtra("responseData") != null
                    && getIntent().getSerializableExtra("responseData") instanceof AdPsResponseBody.DataDTO) {
                AdPsResponseBody.DataDTO responseData = (AdPsResponseBody.DataDTO) getIntent().getSerializableExtra("responseData");
                if (responseData != null) {
                    psLinkList = responseData.getPsLinkList();
                    gpLinkList = responseData.getGpLinkList();
                }
            }
            gpLink = getIntent().getStringExtra("gplink");
        }

        // An empty gplink counts as missing too. The return is needed because finish() does not
        // stop onCreate, and setupViews would otherwise dereference null fields.
        if (null == ad || TextUtils.isEmpty(gpLink) || psLinkList == null || gpLinkList == null) {
            AdLogUtil.Log().d("ssp", "PsAdActivity --> data null");
            finish();
            return;
        }

        // The impression is tracked only once the data has passed validation, one time per
        // onCreate.
        AthenaTracker.trackPsPopupImp(ad, gpLinkList, psLinkList);

        //宽度为屏幕宽度减去两侧边距，高度占满
        getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil.dip2px(48), WindowManager.LayoutParams.MATCH_PARENT);

        // Touches outside the window do not dismiss the popup; it closes through the cancel icon
        // or a configuration change.
        setFinishOnTouchOutside(false);

        setupViews();
    }

    private void setupViews() {
        TranCircleImageView ivIcon = findViewById(R.id.ivIcon);
        ImageView ivCancel = findViewById(R.id.ivCancel);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvBtn = findViewById(R.id.tvBtn);
        RecyclerView recyclerView_gplink = findViewById(R.id.recycler);
        RecyclerView recycler_recommend = findViewById(R.id.recycler_recommend);

        // If the title or button text is empty, the view keeps whatever text the layout defines.
        String titleTxt = ad.getApplicationTitle();
        if (!TextUtils.isEmpty(titleTxt)) {
            tvName.setText(titleTxt);
        }

        if (ad.getNativeObject() != null) {
            if (ad.getNativeObject().getLogo() != null) {
                if (!TextUtils.isEmpty(ad.getNativeObject().getLogo().getUrl())) {
                    ImageLoader.loadImage(ad.getNativeObject().getLogo().getUrl(), ivIcon, null);
                }
            }
            // The button text is chosen by the native object based on the ad's install-apk value.
            String buttonTxt = ad.getNativeObject().getButtonTxt(ad.getInstallApk());
            if (!TextUtils.isEmpty(buttonTxt)) {
                tvBtn.setText(buttonTxt);
            }
        }
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaTracker.trackPsPopupClick(ad, 1);
                ad.setCalledUrlType(1);
                // The app name is cleared because item clicks set it on the same ad object;
                // without this, an earlier item's name would be kept when the main link is opened.
                ad.setPslinkAppName("");
                openDeepLink(gpLink);
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaTracker.trackPsPopupClick(ad, 3);
                finish();
            }
        });

        GpLinkAdapter gpLinkRecyclerAdapter = new GpLinkAdapter(this, gpLinkList);
        LinearLayoutManager gpLinkLayoutManager = new LinearLayoutManager(this);
        gpLinkLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_gplink.setLayoutManager(gpLinkLayoutManager);
        recyclerView_gplink.addItemDecoration(new ItemSpaceDecoration());
        recyclerView_gplink.setAdapter(gpLinkRecyclerAdapter);

        PsLinkAdapter psLinkRecyclerAdapter = new PsLinkAdapter(this, psLinkList);
        // With 2 or 3 items, a grid with that many columns puts them on one row to match the row
        // layouts PsLinkAdapter picks for those sizes. Any other count (0, 1, 4 or more) uses a
        // horizontal scrolling list.
        if (psLinkList.size() == 2) {
            recycler_recommend.setLayoutManager(new GridLayoutManager(this, 2));
        } else if (psLinkList.size() == 3) {
            recycler_recommend.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(this);
            recommendLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycler_recommend.setLayoutManager(recommendLayoutManager);
        }
        recycler_recommend.addItemDecoration(new ItemSpaceDecoration());
        psLinkRecyclerAdapter.setOnItemClickListener(new PsLinkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String dplink, String psLinkAppName) {
                AthenaTracker.trackPsPopupClick(ad, 2);
                ad.setCalledUrlType(2);
                ad.setPslinkAppName(psLinkAppName);
                openDeepLink(dplink);
            }
        });
        recycler_recommend.setAdapter(psLinkRecyclerAdapter);
    }

    /**
     * The deep-link URL is recorded and tracked only if startActivity returns normally. For
     * example, when no app can handle the URI the exception is caught and logged, and nothing is
     * tracked. NEW_TASK starts the target in its own task.
     */
    private void openDeepLink(String linkUrl) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(linkUrl));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            ad.setDeepLinkUrlFirst(linkUrl);
            AthenaTracker.trackDeeplink(ad);
        } catch (Throwable e) {
            AdLogUtil.Log().e("deepLinkUrl error - " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is closed rather than rebuilt for the new configuration.
        finish();
    }

    /**
     * An empty body swallows the back key, so the popup cannot be closed with back.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Spaces items by 5dp. The first item gets space only on its right, the last only on its left,
     * and middle items on both sides, so neighbours end up 10dp apart and the outer edges stay
     * flush. With a single item, position 0 matches the first branch, so it gets right space only.
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public ItemSpaceDecoration() {
            space = ScreenUtil.dip2px(5);
        }

        @Override
        public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view,
                                   @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int totalCount = parent.getAdapter().getItemCount();
            if (position == 0) {
                outRect.left = 0;
                outRect.right = space;
            } else if (position == totalCount - 1) {
                outRect.left = space;
                outRect.right = 0;
            } else {
                outRect.right = space;
                outRect.left = space;
            }
        }
    }
}
