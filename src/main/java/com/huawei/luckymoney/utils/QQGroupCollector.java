package com.huawei.luckymoney.utils;

import android.content.Context;

import com.huawei.luckymoney.model.QQMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps a conversationId to QQGroupInfo map in memory. After each change it mirrors the whole map
 * to SharedPreferences using Java serialization.
 */
public class QQGroupCollector {
    private static final String HW_HONGBAO_QQGROUP_KEY = "Hw_HongbaoAssist_QQGroupCollector";

    private static final String HW_HONGBAO_QQGROUP_IDMAPS = "Hw_HongbaoAssist_QQGroupCollector_IdMaps";

    private static final String TAG = "QQGroupCollector";

    /**
     * Static and unsynchronized. restoreGroupInfosFromSharedPreference replaces it wholesale.
     */
    private static Map<String, QQGroupInfo> idMaps = new HashMap<>(16);

    private static final int COLLECTOR_INIT_SIZE = 16;

    /**
     * Collect QQGroupInfo from QQMessage
     *
     * @param context Context
     * @param msg QQMessage
     */
    public static void collect(Context context, QQMessage msg) {
        LogHelper.debug(TAG, "collect: Called");

        // If msg not a group message or a sys message then return
        if (!msg.isGroupMessage() || msg.type == QQMessage.TYPE_PERHAPS_GROUP) {
            return;
        }

        // Get the existing group info of the conversation
        QQGroupInfo existsGroupInfo = idMaps.get(msg.conversationId);

        // NewGroupInfo from msg
        QQGroupInfo currGroupInfo = new QQGroupInfo(msg);

        // Update new QQGroupInfo into idMaps only when it is an update
        if (!currGroupInfo.equals(existsGroupInfo)) {
            // currGroupInfo.id is msg.conversationId, the same key used for the lookup above.
            idMaps.put(currGroupInfo.id, currGroupInfo);
            LogHelper.debug(TAG, "collect: Success update " + currGroupInfo + " into idMaps");
            // Re-serializes the whole map and commits it synchronously on every change.
            saveGroupInfosToSharedPreference(context);
        }
    }

    /**
     * Linear scan. If names repeat, whichever match the HashMap yields first wins. Returns null
     * when nothing matches, and throws if queryName is null.
     */
    public static QQGroupInfo findQQGroupByName(String queryName) {
        LogHelper.debug(TAG, "findQQGroupByName: Called");
        for (QQGroupInfo qqGroupInfo : idMaps.values()) {
            if (queryName.equals(qqGroupInfo.name)) {
                LogHelper.info(TAG, "findQQGroupByName: Find Successfully");
                return qqGroupInfo;
            }
        }
        return null;
    }

    private static void saveGroupInfosToSharedPreference(final Context context) {
        SharedPreferenceUtil.save(HW_HONGBAO_QQGROUP_KEY, HW_HONGBAO_QQGROUP_IDMAPS, idMaps, context);

        LogHelper.info(TAG, "saveGroupInfosToSharedPreference: Successfully");
    }

    /**
     * Must run before collect(). Otherwise the first save overwrites the stored map with only the
     * newly collected entries.
     */
    public static void restoreGroupInfosFromSharedPreference(final Context context) {
        // Restore GroupInfos from SharedPreference
        Object restoredGroupInfos = SharedPreferenceUtil.get(HW_HONGBAO_QQGROUP_KEY, HW_HONGBAO_QQGROUP_IDMAPS, context);

        // Check whether restoredGroupInfos is null, if it is null then use a new idMaps, otherwise use restoredGroupInfos as the idMaps
        if (restoredGroupInfos == null) {
            idMaps = new HashMap<>(COLLECTOR_INIT_SIZE);
            LogHelper.warn(TAG, "restoreGroupInfosFromSharedPreference: restoredGroupInfos equals NULL");
        } else if (restoredGroupInfos instanceof HashMap) {
            // The loop below casts each value to QQGroupInfo, so the stored map must hold only
            // those.
            idMaps = (HashMap) restoredGroupInfos;
            LogHelper.info(TAG, "restoreGroupInfosFromSharedPreference: Successfully");
            for (QQGroupInfo qqGroupInfo : idMaps.values()) {
                LogHelper.verbose(TAG, "restoreGroupInfosFromSharedPreference: QQGroupInfo " + qqGroupInfo);
            }
        } else {
            // Any other stored type leaves the current in-memory map unchanged.
            LogHelper.warn(TAG, "other conditions");
        }
    }

    public static class QQGroupInfo implements Serializable {

        /**
         * Changing this makes previously saved maps fail to deserialize. get() then returns null
         * and restore starts with an empty map.
         */
        private static final long serialVersionUID = 1L;

        public String id;

        public String name;

        public int type;

        /**
         * Construct QQGroupInfo by giving params
         *
         * @param id String
         * @param name String
         * @param type int
         */
        public QQGroupInfo(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        /**
         * Construct QQGroupInfo by giving QQMessage msg
         * @param msg QQMessage
         */
        public QQGroupInfo(QQMessage msg) {
            this(msg.conversationId, msg.conversationName, msg.type);
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals().
            return Objects.hash(id, name, type);
        }

        @Override
        public boolean equals(Object obj) {
            // 1. if obj equals to this, return true
            if (this == obj) {
                return true;
            }

            // 2. if obj is null or of another class, return false
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }

            // 3. compare fields of the 2 objects
            if (obj instanceof QQGroupInfo) {
                QQGroupInfo qqGroupInfo = (QQGroupInfo) obj;
                // Requires non-null id and name on this object.
                return id.equals(qqGroupInfo.id) && name.equals(qqGroupInfo.name) && type == qqGroupInfo.type;
            }

            return false;
        }

        @Override
        public String toString() {
            return "{QQGroupId=" + id + ",QQGroupName=" + name + ",QQGroupType=" + type + "}";
        }
    }
}
