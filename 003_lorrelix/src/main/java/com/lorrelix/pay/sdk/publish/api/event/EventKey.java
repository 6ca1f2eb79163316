/*
 * Key names for EventItem values, which are stored by their name().
 */
package com.lorrelix.pay.sdk.publish.api.event;

public enum EventKey {
    pkg_name,
    app_id,
    app_name,
    pay2_app_id,
    appid,
    openid,
    uuid,
    roleid,
    name,
    level,
    area,
    time,
    date,
}
