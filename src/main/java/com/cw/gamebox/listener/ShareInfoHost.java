package com.cw.gamebox.listener;

import com.cw.gamebox.model.ShareInfo;

/**
 * A screen that keeps the share data its web page hands over, for its share button.
 */
public interface ShareInfoHost {

    ShareInfo getShareInfo();

    void setShareInfo(ShareInfo shareInfo);
}
