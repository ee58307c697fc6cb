package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The titled list pages of the newer screens. Each page is a TitledList ({title, list:{actiontype,
 * maxcount, data:[...]}}) whose entries are parsed into the model named by the nested class.
 */
public class GameListResponse {

    /**
     * Fills the page with one model per entry; an entry that is not a JSON object is skipped.
     */
    private abstract static class Page<T> extends TitledList {

        Page(JSONObject json) {
            super(json);
        }

        abstract T parseItem(JSONObject object);

        @Override
        protected void parseItems(JSONArray arr) {
            List<T> items = new ArrayList<T>();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    items.add(parseItem(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
            list.setList(items);
        }
    }

    /**
     * A page of users (UserAccount entries): the fans or the follows of the user.
     */
    public static class FansPage extends Page<com.cw.gamebox.account.model.UserAccount> {
        public FansPage(JSONObject json) {
            super(json);
        }

        @Override
        com.cw.gamebox.account.model.UserAccount parseItem(JSONObject object) {
            return new com.cw.gamebox.account.model.UserAccount(object);
        }
    }

    /**
     * A page of games (GameInfo2 entries).
     */
    public static class GameListResult extends Page<GameInfo2> {
        public GameListResult(JSONObject json) {
            super(json);
        }

        @Override
        GameInfo2 parseItem(JSONObject object) {
            return new GameInfo2(object);
        }
    }

    /**
     * A page of game tags (GameTag entries, each with its sub tags).
     */
    public static class GameTagResponse extends Page<GameTag> {
        public GameTagResponse(JSONObject json) {
            super(json);
        }

        @Override
        GameTag parseItem(JSONObject object) {
            return new GameTag(object);
        }
    }

    /**
     * A page of tickets (TicketInfo entries).
     */
    public static class TicketListPage extends Page<TicketInfo> {
        public TicketListPage(JSONObject json) {
            super(json);
        }

        @Override
        TicketInfo parseItem(JSONObject object) {
            return new TicketInfo(object);
        }
    }

    /**
     * A page of home cards (ModuleBean entries).
     */
    public static class CardPage extends Page<ModuleBean> {
        public CardPage(JSONObject json) {
            super(json);
        }

        @Override
        ModuleBean parseItem(JSONObject object) {
            return new ModuleBean(object);
        }
    }

    /**
     * A page of games with their gift packs (GiftPackItem entries), plus the outcome of a receive
     * the request asked for ("receiveresult"; null when absent).
     */
    public static class GiftPackListResponse extends Page<GiftPackItem> {
        private GiftRecord receiveResult;

        public GiftPackListResponse(JSONObject json) {
            super(json);
            JSONObject result = json.optJSONObject("receiveresult");
            if (result != null) {
                this.receiveResult = new GiftRecord(result);
            }
        }

        @Override
        GiftPackItem parseItem(JSONObject object) {
            return new GiftPackItem(object);
        }

        public GiftRecord getReceiveResult() {
            return receiveResult;
        }
    }

    /**
     * A page of wallet transactions (TransactionRecord entries).
     */
    public static class TransactionPage extends Page<TransactionRecord> {
        public TransactionPage(JSONObject json) {
            super(json);
        }

        @Override
        TransactionRecord parseItem(JSONObject object) {
            return new TransactionRecord(object);
        }
    }

    /**
     * A page of activities (ActivityData entries).
     */
    public static class ActivityResponse extends Page<ActivityData> {
        public ActivityResponse(JSONObject json) {
            super(json);
        }

        @Override
        ActivityData parseItem(JSONObject object) {
            return new ActivityData(object);
        }
    }

    /**
     * The hot search words (SearchWord entries).
     */
    public static class HotWordsResponse extends Page<SearchWord> {
        public HotWordsResponse(JSONObject json) {
            super(json);
        }

        @Override
        SearchWord parseItem(JSONObject object) {
            return new SearchWord(object);
        }
    }

    /**
     * A page of articles (Article entries).
     */
    public static class ArticleListResponse extends Page<Article> {
        public ArticleListResponse(JSONObject json) {
            super(json);
        }

        @Override
        Article parseItem(JSONObject object) {
            return new Article(object);
        }
    }

    /**
     * A page of game circles (GameCircle entries).
     */
    public static class CircleListResult extends Page<GameCircle> {
        public CircleListResult(JSONObject json) {
            super(json);
        }

        @Override
        GameCircle parseItem(JSONObject object) {
            return new GameCircle(object);
        }
    }

    /**
     * A page of game comments (Comment entries).
     */
    public static class CommentListResponse extends Page<Comment> {
        public CommentListResponse(JSONObject json) {
            super(json);
        }

        @Override
        Comment parseItem(JSONObject object) {
            return new Comment(object);
        }
    }

    /**
     * A page of article comments (ArticleComment entries).
     */
    public static class CommentResponse extends Page<ArticleComment> {
        public CommentResponse(JSONObject json) {
            super(json);
        }

        @Override
        ArticleComment parseItem(JSONObject object) {
            return new ArticleComment(object);
        }
    }

    /**
     * A page of replies to a game comment (CommentAuthor entries).
     */
    public static class CommentPage extends Page<CommentAuthor> {
        public CommentPage(JSONObject json) {
            super(json);
        }

        @Override
        CommentAuthor parseItem(JSONObject object) {
            return new CommentAuthor(object);
        }
    }

    /**
     * A page of replies to an article comment (ArticleReply entries).
     */
    public static class ReplyList extends Page<ArticleReply> {
        public ReplyList(JSONObject json) {
            super(json);
        }

        @Override
        ArticleReply parseItem(JSONObject object) {
            return new ArticleReply(object);
        }
    }

    /**
     * A page of dynamics (Dynamic entries).
     */
    public static class DynamicListResult extends Page<Dynamic> {
        public DynamicListResult(JSONObject json) {
            super(json);
        }

        @Override
        Dynamic parseItem(JSONObject object) {
            return new Dynamic(object);
        }
    }

    /**
     * A page of likes of an article (ArticleGoods entries).
     */
    public static class GoodsResponse extends Page<ArticleGoods> {
        public GoodsResponse(JSONObject json) {
            super(json);
        }

        @Override
        ArticleGoods parseItem(JSONObject object) {
            return new ArticleGoods(object);
        }
    }

    /**
     * A page of message archives (ArticleMessage entries).
     */
    public static class MessageListResponse extends Page<ArticleMessage> {
        public MessageListResponse(JSONObject json) {
            super(json);
        }

        @Override
        ArticleMessage parseItem(JSONObject object) {
            return new ArticleMessage(object);
        }
    }

    /**
     * A page of messages (MessageItem entries).
     */
    public static class MessageResult extends Page<MessageItem> {
        public MessageResult(JSONObject json) {
            super(json);
        }

        @Override
        MessageItem parseItem(JSONObject object) {
            return new MessageItem(object);
        }
    }

    /**
     * A page of topic sections (TopicSection entries).
     */
    public static class TopicListResponse extends Page<TopicSection> {
        public TopicListResponse(JSONObject json) {
            super(json);
        }

        @Override
        TopicSection parseItem(JSONObject object) {
            return new TopicSection(object);
        }
    }

    /**
     * A page of share channels (ShareType entries).
     */
    public static class ShareTypeResponse extends Page<ShareType> {
        public ShareTypeResponse(JSONObject json) {
            super(json);
        }

        @Override
        ShareType parseItem(JSONObject object) {
            return new ShareType(object);
        }
    }

    /**
     * The menus of a topic page (MenuGroup entries).
     */
    public static class TopicResponseParser extends Page<MenuGroup> {
        public TopicResponseParser(JSONObject json) {
            super(json);
        }

        @Override
        MenuGroup parseItem(JSONObject object) {
            return new MenuGroup(object);
        }
    }

    /**
     * The article channels ({channels:[...]}, ChannelItem entries). Not paged: the whole list
     * comes at once.
     */
    public static class ChannelListResult {
        private ChannelList data;

        public ChannelListResult(JSONObject json) {
            this.data = new ChannelList(json);
        }

        public ChannelList getData() {
            return data;
        }

        /**
         * channelList is never null; entries that are not JSON objects are skipped.
         */
        public static class ChannelList {
            private List<ChannelItem> channelList = new ArrayList<ChannelItem>();

            ChannelList(JSONObject json) {
                JSONArray arr = json.optJSONArray("channels");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        if (item != null) {
                            channelList.add(new ChannelItem(item));
                        }
                    }
                }
            }

            public List<ChannelItem> getChannelList() {
                return channelList;
            }
        }
    }
}
