package com.cw.gamebox.model;

import org.json.JSONObject;

/**
 * Ticket detail reply: the ticket and the game it is for. Either stays null when its object is
 * missing.
 */
public class TicketInfoResponse {
    private TicketInfo ticketInfo;
    private GameInfo2 gameInfo;

    public TicketInfoResponse(JSONObject object) {
        JSONObject ticket = object.optJSONObject("ticket");
        if (ticket != null) {
            this.ticketInfo = new TicketInfo(ticket);
        }
        JSONObject game = object.optJSONObject("game");
        if (game != null) {
            this.gameInfo = new GameInfo2(game);
        }
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public GameInfo2 getGameInfo() {
        return gameInfo;
    }
}
