/*
 * Describes a request for one page of a folder: folder type, user, entity, a minimumId bound and
 * page size. The boxed Long fields are null until set.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

public class FolderRequestDTO {

    @SerializedName("folderType")
    private String folderType;

    @SerializedName("idUser")
    private Long idUser;

    /**
     * Boxed, so null means no minimum was given, which differs from 0.
     */
    @SerializedName("minimumId")
    private Long minimumId;

    @SerializedName("idEntity")
    private Long idEntity;

    /**
     * Starts at 20 for each new instance; setPageSize(null) clears it, so readers of getPageSize
     * must handle null.
     */
    @SerializedName("pageSize")
    private Integer pageSize = 20;

    public String getFolderType() {
        return folderType;
    }

    public Long getIdEntity() {
        return idEntity;
    }

    public Long getIdUser() {
        return idUser;
    }

    public Long getMinimumId() {
        return minimumId;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public void setIdEntity(Long idEntity) {
        this.idEntity = idEntity;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public void setMinimumId(Long minimumId) {
        this.minimumId = minimumId;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
