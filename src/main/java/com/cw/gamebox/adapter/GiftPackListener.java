/*
 * Receives the gift pack whose row action button was tapped in the gift pack list.
 */
package com.cw.gamebox.adapter;

import com.cw.gamebox.model.GiftPack;

public interface GiftPackListener
{
	public void onGiftPackClick(GiftPack giftPack);
}
