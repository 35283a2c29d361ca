package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/**
 * Folder query. Only pageSize has a default; the other fields are null until set.
 */
public class FolderRequestDTO {

    @c_2(a = "folderType")
    private String folderType;

    @c_2(a = "idUser")
    private Long idUser;

    /**
     * Boxed, so it is null when not set.
     */
    @c_2(a = "minimumId")
    private Long minimumId;

    @c_2(a = "idEntity")
    private Long idEntity;

    /**
     * Defaults to 20 per page. Setting null leaves it null and does not restore 20.
     */
    @c_2(a = "pageSize")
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
