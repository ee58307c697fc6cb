/*
 * Plain data holder for one download entry: its id, file name, URL, total and downloaded sizes,
 * and a state from DownType.
 */
package cn.mibetia.pushsdk.model;

/**
 * 类描述：下载管理
 */
public class DownLoad {
	private long id;// 唯一本地标识
	private String name;// 文件名称
	private String downUrl;// 下载地址
	private long totalSize;// 总文件大小
	private long curDown;//当前已下载
	private DownType downType;

	/**
	 * 类描述：下载状态
	 */
	public static enum DownType {
		/**
		 * Each state carries a display label; none, finish and start carry an empty one.
		 */
		none(""),finish(""),start(""),stop("已停止"), wait("等待中"), failed("失败");
		private String show = "";
		private DownType(String v) {
			this.show = v;
		}

		public String getShow() {
			return show;
		}

		/**
		 * valueOf is case-sensitive and throws on null or unknown names, and both cases fall back
		 * to none. For example, "stop" gives stop but "STOP" gives none.
		 */
		public static DownType fromString(String v) {
			try {
				return DownType.valueOf(v);
			} catch (Exception e) {
			}
			return none;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public DownType getDownType() {
		return downType;
	}

	public void setDownType(DownType downType) {
		this.downType = downType;
	}

	public long getCurDown() {
		return curDown;
	}

	public void setCurDown(long curDown) {
		this.curDown = curDown;
	}

}
