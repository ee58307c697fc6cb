package com.cw.gamebox.model;

import java.io.Serializable;

/**
 * 初始化接口的返回对象 (GameBoxConfig.initSpec names it as the type the response is read into).
 * Nothing reads a field of it, so it holds none.
 */
public class InitializationBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
