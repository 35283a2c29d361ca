/*
 * Gson builds this read-only set of counters from the annotated keys. The totals are boxed Long
 * values, so a key left out reads as null rather than zero and must be checked before unboxing;
 * the per-entity list reuses ErrorDetail and is null when absent.
 */
package com.talvivan.inbox.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's unread counters: inbox, waiting and expired, and the inbox per entity (code = entity
 * id, subcode = count).
 */
public class InboxUser {

    @SerializedName("inboxCount")
    private Long inboxCount;

    @SerializedName("waitingCount")
    private Long waitingCount;

    @SerializedName("expiredCount")
    private Long expiredCount;

    @SerializedName("entityCounts")
    private List<ErrorDetail> entityCounts;

    public Long getInboxCount() {
        return inboxCount;
    }

    public Long getWaitingCount() {
        return waitingCount;
    }

    public Long getExpiredCount() {
        return expiredCount;
    }

    public List<ErrorDetail> getEntityCounts() {
        return entityCounts;
    }
}
