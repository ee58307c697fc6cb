/*
 * Logs the share SDK's result code and reports the outcome: 100 is logged as a cancelled share
 * with no toast, while 200 (success) and 101 (failure) are both logged and toasted.
 */
package com.cw.gamebox.ui;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.example.ewansocialsdk.share.ShareCallback;

class ArchivesInfoShareListener implements ShareCallback {

    final ArchivesInfoActivity activity;

    ArchivesInfoShareListener(ArchivesInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int i) {
        // Any other code falls through the switch with no log and no toast.
        switch (i) {
            case 100:
                LogUtil.i("ArchivesInfoActivity", "取消分享");
                break;
            case 200:
                LogUtil.i("ArchivesInfoActivity", "分享成功");
                GameBoxApplication.showToast("分享成功");
                break;
            case 101:
                LogUtil.i("ArchivesInfoActivity", "分享失败");
                GameBoxApplication.showToast("分享失败");
                break;
        }
    }
}
