package com.cw.gamebox.model;

import java.io.Serializable;

/**
 * 攻略 entry read by Gson (ListModuleFrame.ArchivesListExt, ArchivesInfoBean). Nothing reads a
 * field of it, so it holds none.
 */
public class ArchivesBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
