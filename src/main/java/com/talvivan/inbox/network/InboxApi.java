package com.talvivan.inbox.network;

import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.DigitalizedEnabledDTO;
import com.talvivan.inbox.network.dto.FolderRequestDTO;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.network.dto.LanguageDTO;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.network.dto.MessageDetailDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.dto.PrepareSignatureInfoDTO;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.network.dto.TimezoneDTO;
import com.talvivan.inbox.network.model.InboxUser;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.network.request.ApprovalRequestBody;
import com.talvivan.inbox.network.request.DetailRequestBody;
import com.talvivan.inbox.network.request.LoginRequestBody;
import com.talvivan.inbox.network.request.PrepareFortressRequestBody;
import com.talvivan.inbox.network.request.PrepareSignRequestBody;
import com.talvivan.inbox.network.request.PrepareSignatureRequestBody;
import com.talvivan.inbox.network.request.RegisterRequestBody;
import com.talvivan.inbox.network.request.RejectMessageRequestBody;
import com.talvivan.inbox.network.request.SendCommentRequestBody;
import com.talvivan.inbox.network.request.SignFortressRequestBody;
import com.talvivan.inbox.network.request.SignPlatformRequestBody;
import com.talvivan.inbox.network.request.SignatureFortressRequestBody;
import com.talvivan.inbox.network.request.SignatureRequestBody;

import d.ab;

import f.b_2;
import f.b.a_2;
import f.b.f_2;
import f.b.o;
import f.b.p;
import f.b.s;
import f.b.t;

import java.util.List;

/**
 * All paths are relative with no leading slash, so they resolve beneath the base URL, which
 * ServiceFactory ends with '/'. Each brace placeholder must equal the name in its parameter
 * annotation, not the Java parameter name: getCountByUser binds {idUser} from a parameter called
 * userId. Two paths appear twice, with different annotations and body types. preparesign/fortress
 * is used by prepareFortress and by the deprecated prepareFortressSign. sign/fortress is used by
 * signFortress and by the deprecated signatureFortress. A change to either path must be made in
 * both entries. Identifier types also differ between methods. userId and requestId are primitive
 * long and cannot be null. numberUserId, fortressId, code and idDocument are strings placed into
 * the path. downloadLastSignedDocument takes a String id, while the deprecated
 * downloadSignedDocument takes a long requestId.
 */
public interface InboxApi {

    /**
     * Login
     */

    @o(a = "api/user/login")
    b_2<InboxUser> login(@a_2 LoginRequestBody parameters);


    /**
     * Register
     */

    @o(a = "api/user")
    b_2<InboxUser> register(@a_2 RegisterRequestBody parameters);


    /**
     * Get Instances
     */

    @f_2(a = "api/instances")
    b_2<List<InboxInstanceDTO>> getInstances();


    /**
     * Get Folder Detail
     */

    @Deprecated
    @f_2(a = "api/user/{userId}/folders/{folderType}/{requestId}")
    b_2<MessageDetailDTO> getMessageDetail(
                                                @s(a = "userId") long userId,
                                                @s(a = "folderType") String folderType,
                                                @s(a = "requestId") long requestId);

    /**
     * Get Folder Messages (minimized)
     */

    @Deprecated
    @f_2(a = "api/user/{userId}/folders/{folderType}")
    b_2<List<MessageDTO>> getFolderMessages(
                                                 @s(a = "userId") long userId,
                                                 @s(a = "folderType") String folderType,
                                                 @t(a = "pageSize") Long numberOfRegisters,
                                                 @t(a = "minimumId") Long minimumId);

    /**
     * Get Rejection Reasons
     */

    @f_2(a = "api/rejectReasons")
    b_2<List<RejectReasonDTO>> getRejectReasons();

    /**
     * Send Comment
     */

    @o(a = "api/user/{userId}/folders/{folderType}/{requestId}/comment")
    b_2<MessageDetailDTO> sendComment(
                                           @s(a = "userId") long userId,
                                           @s(a = "folderType") String folderType,
                                           @s(a = "requestId") long requestId,
                                           @a_2 SendCommentRequestBody body);

    /**
     * Prepare Signature
     */

    @Deprecated
    @p(a = "api/user/{userId}/requests/preSignature")
    b_2<List<PrepareSignatureInfoDTO>> prepareSignature(
                                                            @s(a = "userId") long userId,
                                                            @a_2 PrepareSignatureRequestBody body);

    /**
     * Prepare Digitalized Signature
     */

    @Deprecated
    @p(a = "api/user/{userId}/requests/preDigitalizedSignature")
    b_2<List<PrepareSignatureInfoDTO>> prepareDigitalizedSignature(
                                                                       @s(a = "userId") long userId,
                                                                       @a_2 PrepareSignatureRequestBody body);

    /**
     * Sign Request
     */

    @Deprecated
    @p(a = "api/user/{userId}/requests/signature")
    b_2<ab> signRequest(
                                        @s(a = "userId") long userId,
                                        @a_2 SignatureRequestBody signatureInfo);

    /**
     * Approve Request
     */

    @p(a = "api/user/{userId}/requests/approval")
    b_2<ab> approveRequest(
                                        @s(a = "userId") long userId,
                                        @a_2 ApprovalRequestBody body);

    /**
     * Prepare Sign
     */

    @o(a = "api/requests/preparesign/platform")
    b_2<List<PrepareSignatureInfoDTO>> prepareSign(@a_2 PrepareSignRequestBody body);


    /**
     * Prepare Digitalized Sign
     */

    @o(a = "api/requests/preparesign/platform/digitalized")
    b_2<List<PrepareSignatureInfoDTO>> prepareDigitalizedSign(@a_2 PrepareSignRequestBody body);

    /**
     * Sign Platform
     */

    @o(a = "api/requests/sign/platform")
    b_2<ab> signPlatform(@a_2 SignPlatformRequestBody body);

    /**
     * Sign Digitalized Platform
     */

    @o(a = "api/requests/sign/platform/digitalized")
    b_2<ab> signDigitalizedPlatform(@a_2 SignPlatformRequestBody body);

    /**
     * Reject Request
     */

    @p(a = "api/user/{userId}/requests/reject")
    b_2<ab> rejectRequest(
                                        @s(a = "userId") long userId,
                                        @a_2 RejectMessageRequestBody body);

    /**
     * Get Fortress URL
     */

    @Deprecated
    @f_2(a = "api/user/login/fortress-url/{fortressId}")
    b_2<PrepareFortressInfoDTO> getFortressUrlById(@s(a = "fortressId") String fortressId);

    /**
     * Get Fortress URL
     */

    @f_2(a = "api/user/login/fortress-url")
    b_2<PrepareFortressInfoDTO> getFortressUrl();

    /**
     * Prepare Fortress Sign
     */

    @o(a = "api/requests/preparesign/fortress")
    b_2<PrepareFortressInfoDTO> prepareFortress(@a_2 PrepareSignRequestBody body);

    /**
     * Prepare Fortress Sign (PUT)
     */

    @Deprecated
    @p(a = "api/requests/preparesign/fortress")
    b_2<PrepareFortressInfoDTO> prepareFortressSign(@a_2 PrepareFortressRequestBody body);

    /**
     * Sign Fortress
     */

    @o(a = "api/requests/sign/fortress")
    b_2<ab> signFortress(@a_2 SignFortressRequestBody body);

    /**
     * Sign Fortress (PUT)
     */

    @Deprecated
    @p(a = "api/requests/sign/fortress")
    b_2<ab> signatureFortress(@a_2 SignatureFortressRequestBody body);

    /**
     * Download Last Signed Document
     */

    @f_2(a = "api/downloadlastsigneddocument/{idDocument}")
    b_2<ab> downloadLastSignedDocument(@s(a = "idDocument") String idDocument);

    /**
     * Timezones
     */

    @f_2(a = "api/timezones")
    b_2<List<TimezoneDTO>> getTimezones();

    /**
     * Get Count By User
     */

    @f_2(a = "api/requests/countByUser/{idUser}")
    b_2<UserInfo> getCountByUser(@s(a = "idUser") long userId);


    /**
     * Digitalized enabled
     */

    @f_2(a = "api/digitalizedEnabled")
    b_2<DigitalizedEnabledDTO> isDigitalizedEnabled();


    /**
     * This folder listing carries its filters in the FolderRequestDTO body. The deprecated
     * getFolderMessages instead takes user, folder type, page size and minimum id as separate
     * parameters, and in that method the last two are boxed Long values that may be null.
     */
    @o(a = "api/requests")
    b_2<List<MessageDTO>> getRequests(@a_2 FolderRequestDTO folderRequestDTO);

    /**
     * This detail lookup is keyed by the DetailRequestBody body. The deprecated getMessageDetail
     * takes user id, folder type and request id in the path instead.
     */
    @o(a = "api/requests/detail")
    b_2<MessageDetailDTO> getRequestDetail(@a_2 DetailRequestBody detailRequestBody);

    /**
     * Download Signed Document
     */

    @Deprecated
    @f_2(a = "api/request/{requestId}/downloadSignedDocument")
    b_2<ab> downloadSignedDocument(@s(a = "requestId") long requestId);

    /**
     * With no parameters and no leading slash, a base ending in /inbox/ makes this request go to
     * /inbox/api/config.
     */
    @f_2(a = "api/config")
    b_2<ConfigDTO> getConfig();


    /**
     * Languages
     */

    @f_2(a = "api/languages")
    b_2<List<LanguageDTO>> getLanguages();

    /**
     * Login By NumberUserID
     */

    @f_2(a = "api/user/login/{numberUserId}")
    b_2<InboxUser> loginByNumberUserId(@s(a = "numberUserId") String numberUserId);

    /**
     * Login By Fortress
     */

    @Deprecated
    @o(a = "api/user/login/fortress")
    b_2<InboxUser> loginFortress(@a_2 LoginRequestBody body);

    /**
     * Login By Fortress ID
     */

    @f_2(a = "api/user/login/fortress/{code}")
    b_2<InboxUser> loginFortressByCode(@s(a = "code") String code);
}
