package com.cw.gamebox.model;

import java.io.Serializable;

/**
 * 帖子 entry read by Gson (ListModuleFrame.PostsListExt). Nothing reads a field of it, so it holds
 * none.
 */
public class PostsBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
