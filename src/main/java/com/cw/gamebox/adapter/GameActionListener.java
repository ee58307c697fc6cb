/*
 * Callback interface through which game list rows report which action the user tapped, each call
 * carrying that row's game.
 */
package com.cw.gamebox.adapter;

import com.cw.gamebox.model.Game;

public interface GameActionListener
{
	public void onActionClick(Game game);

	public void onPrefectureClick(Game game);

	public void onGiftClick(Game game);

	public void onRaidersClick(Game game);

	public void onBbsClick(Game game);

	public void onUninstallClick(Game game);
}
