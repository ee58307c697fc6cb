/*
 * Parses the VIP privilege screen's reply into three lists: the levels, the privilege groups, and
 * the privilege definitions. Levels and groups carry only integer ids, read by the shared readIds
 * helper. To show a level's or group's privileges, those ids must be matched against the
 * privileges list. Each list is filled once in the constructor and returned directly by its
 * getter.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * VIP特权页数据: VIP等级、特权分组和全部特权。等级和分组只列出特权id，特权本身在 privileges 里。
 */
public class VipPrivilegeData {
    private List<VipLevel> levels = new ArrayList<VipLevel>();
    private List<VipPrivilegeGroup> groups = new ArrayList<VipPrivilegeGroup>();
    private List<VipPrivilegeBean> privileges = new ArrayList<VipPrivilegeBean>();

    /**
     * The three lists are never null after this; entries that are not JSON objects are skipped.
     */
    public VipPrivilegeData(JSONObject object) {
        // The same read-and-skip loop runs three times, for "levels", "groups" and "privileges".
        // optJSONArray returns null for an absent key or a non-array value, which leaves that list
        // empty.
        JSONArray arr = object.optJSONArray("levels");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    levels.add(new VipLevel(item));
                }
            }
        }
        arr = object.optJSONArray("groups");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    groups.add(new VipPrivilegeGroup(item));
                }
            }
        }
        arr = object.optJSONArray("privileges");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    privileges.add(new VipPrivilegeBean(item));
                }
            }
        }
    }

    /**
     * The getters return the live lists, not copies, so a caller that changes a list changes this
     * object's data.
     */
    public List<VipLevel> getLevels() {
        return levels;
    }

    public List<VipPrivilegeGroup> getGroups() {
        return groups;
    }

    public List<VipPrivilegeBean> getPrivileges() {
        return privileges;
    }

    /**
     * Reads a JSON array of ids; entries that are not numbers are skipped.
     */
    private static List<Integer> readIds(JSONObject object, String key) {
        // Always returns a new list, empty when the key is absent, so VipLevel and
        // VipPrivilegeGroup never hold a null id list.
        List<Integer> ids = new ArrayList<Integer>();
        JSONArray arr = object.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                Object value = arr.opt(i);
                // org.json stores numbers as Integer, Long or Double, so all of them pass.
                // intValue truncates 3.7 to 3, while a quoted id such as "5" is a String and is
                // dropped.
                if (value instanceof Number) {
                    ids.add(((Number) value).intValue());
                }
            }
        }
        return ids;
    }

    /**
     * 一个VIP等级: 等级、亮/暗图标和该等级拥有的特权id。
     */
    public static class VipLevel {
        private int level;
        private String icon;
        private String iconDark;
        /**
         * Ids of the privileges this level owns, in server order, with duplicates kept as sent.
         */
        private List<Integer> privilegeIds;

        /**
         * The key spellings differ in case, "iconDark" versus "privilegeIDs", and must match the
         * server exactly or the field reads as missing.
         */
        public VipLevel(JSONObject object) {
            this.level = JsonUtil.getInt(object, "level");
            this.icon = JsonUtil.getString(object, "icon");
            this.iconDark = JsonUtil.getString(object, "iconDark");
            this.privilegeIds = readIds(object, "privilegeIDs");
        }

        public int getLevel() {
            return level;
        }

        public String getIcon() {
            return icon;
        }

        public String getIconDark() {
            return iconDark;
        }

        public List<Integer> getPrivilegeIds() {
            return privilegeIds;
        }
    }

    /**
     * 特权分组: 组名和组内的特权id。
     */
    public static class VipPrivilegeGroup {
        private String name;
        private List<Integer> privilegeIds;

        /**
         * Groups use the same "privilegeIDs" key and the same readIds rules as levels.
         */
        public VipPrivilegeGroup(JSONObject object) {
            this.name = JsonUtil.getString(object, "name");
            this.privilegeIds = readIds(object, "privilegeIDs");
        }

        public String getName() {
            return name;
        }

        public List<Integer> getPrivilegeIds() {
            return privilegeIds;
        }
    }
}
