package com.yk.cosmo.data;

import java.util.List;

/**
 * Plain holder. The empty constructor leaves every field null.
 */
public class IsReadedData {
    public String id;
    public String type;
    public String time;
    public String extea;
    public String extea2;

    public IsReadedData() {

    }

    /**
     * True when the records mark the item with this id and time as read: a record whose id
     * followed directly by its time equals the item's (id 12 and time 1400 give "121400"), or an
     * "all" record, which marks every item created strictly before its time. An "all" record's
     * time must parse as a long, or this throws.
     */
    public static boolean isReaded(List<IsReadedData> readDatas, String id, long time) {
        String key = id + time;
        for (IsReadedData bean : readDatas) {
            if ("all".equals(bean.id)) {
                if (Long.parseLong(bean.time) > time) {
                    return true;
                }
            } else if (key.equals(bean.id + bean.time)) {
                return true;
            }
        }
        return false;
    }

}
