/*
 * Adds a title to a ListFrame page. Its empty static subclasses each bind T to one item type, so
 * fields declared with them, as in SearchBean and GameNewsBean, carry the concrete type that Gson
 * needs to build the items.
 */
package com.cw.gamebox.model;

public class ListModuleFrame<T> {
	
	protected ListFrame<T> list;
	protected String title;
	public ListFrame<T> getList() {
		return list;
	}
	public String getTitle() {
		return title;
	}
	public void setList(ListFrame<T> list) {
		this.list = list;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public static class ADListExt extends ListModuleFrame<HomeADBean>{
	}

	public static class ArchivesListExt extends ListModuleFrame<ArchivesBean>{
	}

	public static class GameListExt extends ListModuleFrame<GameBean>{
	}

	public static class GiftPackListExt extends ListModuleFrame<GiftPackBean>{
	}

	public static class NewGameListExt extends ListModuleFrame<NewGameBean> {
	}

	public static class PostsListExt extends ListModuleFrame<PostsBean>{
	}
	
}
