/*
 * Holds a notification reply: a flag saying whether there is a notification, its message, and the
 * place and deal ids it refers to.
 */
package com.talralor.keywestapp.model.server;

public class GetNotificationRes {

    private boolean notification;
    private String message;
    private int place_id;
    private int deal_id;

    public boolean isNotification() {
        return notification;
    }

    public String getMessage() {
        return message;
    }

    public int getPlaceId() {
        return place_id;
    }

    public int getDealId() {
        return deal_id;
    }
}
