/*
 * Holds the user id, the entity id and a list of SignInfoDTO entries as one request body, all
 * stored by the constructor as given.
 */
package com.talvivan.inbox.network.request;

import com.talvivan.inbox.network.dto.SignInfoDTO;

import java.util.List;

public class SignPlatformRequestBody {

	// Identificador del usuario
	private Long userId;
	/**
	 * The list is held by reference, not copied, so changes the caller makes to it later show up
	 * in this body.
	 */
	private Long entityId;
	private List<SignInfoDTO> requestsSignInfo;

	public SignPlatformRequestBody(Long userId, Long entityId, List<SignInfoDTO> requestsSignInfo) {
		this.userId = userId;
		this.entityId = entityId;
		this.requestsSignInfo = requestsSignInfo;
	}

	public Long getEntityId() {
		return entityId;
	}

	public List<SignInfoDTO> getRequestsSignInfo() {
		return requestsSignInfo;
	}

	public Long getUserId() {
		return userId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public void setRequestsSignInfo(List<SignInfoDTO> requestsSignInfo) {
		this.requestsSignInfo = requestsSignInfo;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
