package com.cw.gamebox.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page every list request pages by: its load type, max count and items. */
@RunWith(RobolectricTestRunner.class)
public class GameListResultTest {

    @Test
    public void aPageCarriesItsLoadTypeCountAndGames() throws Exception {
        GameListResult page = new GameListResult(new JSONObject(
                "{title:'新游',list:{actiontype:1,maxcount:10,data:[{appid:101,appname:'a'},{appid:102,appname:'b'}]}}"));
        assertEquals(LoadType.LOADMORE, page.getList().getLoadType());
        assertEquals(10, page.getList().getMaxCount());
        assertEquals(2, page.getList().getList().size());
    }

    @Test
    public void aBadItemArrayKeepsTheLoadTypeAndCount() throws Exception {
        GameListResult page = new GameListResult(new JSONObject("{list:{actiontype:0,maxcount:5,data:'x'}}"));
        assertEquals(LoadType.REFRESH, page.getList().getLoadType());
        assertEquals(5, page.getList().getMaxCount());
    }
}
