/*
 * Declares the inbox server's HTTP endpoints as a Retrofit interface, from which
 * ServiceFactory.create builds a working client. Each method maps to one verb and relative path:
 * @Path arguments fill the braces, @Query values are appended to the URL, and @Body objects are
 * serialized to JSON by the Gson converter that ServiceFactory installs. Every method returns an
 * unexecuted Call, which does nothing until execute() or enqueue() runs it and can run only once,
 * so a retry needs clone(). Methods typed Call<ResponseBody> return the raw response, which
 * Retrofit buffers fully into memory because none is marked @Streaming. Two paths,
 * api/requests/preparesign/fortress and api/requests/sign/fortress, each appear twice: once as a
 * deprecated PUT and once as a POST, with different body types.
 */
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL and keeps the base
 * path. With a base ending in /inbox/, api/config resolves to /inbox/api/config, while /api/config
 * would replace /inbox/. ServiceFactory adds the trailing slash this depends on, because Retrofit
 * rejects a base URL whose path does not end in one.
 */
public interface InboxApi {

    /**
     * Login
     */

    @POST("api/user/login")
    Call<UserInfo> login(@Body LoginRequestBody parameters);


    /**
     * Register
     */

    @POST("api/user")
    Call<UserInfo> register(@Body RegisterRequestBody parameters);


    /**
     * Get Instances
     */

    @GET("api/instances")
    Call<List<InboxInstanceDTO>> getInstances();


    /**
     * Get Folder Detail
     */

    @Deprecated
    @GET("api/user/{userId}/folders/{folderType}/{requestId}")
    Call<MessageDetailDTO> getMessageDetail(
                                                @Path("userId") long userId,
                                                @Path("folderType") String folderType,
                                                @Path("requestId") long requestId);

    /**
     * Get Folder Messages (minimized)
     */

    @Deprecated
    @GET("api/user/{userId}/folders/{folderType}")
    Call<List<MessageDTO>> getFolderMessages(
                                                 @Path("userId") long userId,
                                                 @Path("folderType") String folderType,
                                                 @Query("pageSize") Long numberOfRegisters,
                                                 @Query("minimumId") Long minimumId);

    /**
     * Get Rejection Reasons
     */

    @GET("api/rejectReasons")
    Call<List<RejectReasonDTO>> getRejectReasons();

    /**
     * Send Comment
     */

    @POST("api/user/{userId}/folders/{folderType}/{requestId}/comment")
    Call<MessageDetailDTO> sendComment(
                                           @Path("userId") long userId,
                                           @Path("folderType") String folderType,
                                           @Path("requestId") long requestId,
                                           @Body SendCommentRequestBody body);

    /**
     * Prepare Signature
     */

    @Deprecated
    @PUT("api/user/{userId}/requests/preSignature")
    Call<List<PrepareSignatureInfoDTO>> prepareSignature(
                                                            @Path("userId") long userId,
                                                            @Body PrepareSignatureRequestBody body);

    /**
     * Prepare Digitalized Signature
     */

    @Deprecated
    @PUT("api/user/{userId}/requests/preDigitalizedSignature")
    Call<List<PrepareSignatureInfoDTO>> prepareDigitalizedSignature(
                                                                       @Path("userId") long userId,
                                                                       @Body PrepareSignatureRequestBody body);

    /**
     * Sign Request
     */

    @Deprecated
    @PUT("api/user/{userId}/requests/signature")
    Call<ResponseBody> signRequest(
                                        @Path("userId") long userId,
                                        @Body SignatureRequestBody signatureInfo);

    /**
     * Approve Request
     */

    @PUT("api/user/{userId}/requests/approval")
    Call<ResponseBody> approveRequest(
                                        @Path("userId") long userId,
                                        @Body ApprovalRequestBody body);

    /**
     * Prepare Sign
     */

    @POST("api/requests/preparesign/platform")
    Call<List<PrepareSignatureInfoDTO>> prepareSign(@Body PrepareSignRequestBody body);


    /**
     * Prepare Digitalized Sign
     */

    @POST("api/requests/preparesign/platform/digitalized")
    Call<List<PrepareSignatureInfoDTO>> prepareDigitalizedSign(@Body PrepareSignRequestBody body);

    /**
     * Sign Platform
     */

    @POST("api/requests/sign/platform")
    Call<ResponseBody> signPlatform(@Body SignPlatformRequestBody body);

    /**
     * Sign Digitalized Platform
     */

    @POST("api/requests/sign/platform/digitalized")
    Call<ResponseBody> signDigitalizedPlatform(@Body SignPlatformRequestBody body);

    /**
     * Reject Request
     */

    @PUT("api/user/{userId}/requests/reject")
    Call<ResponseBody> rejectRequest(
                                        @Path("userId") long userId,
                                        @Body RejectMessageRequestBody body);

    /**
     * Get Fortress URL
     */

    @Deprecated
    @GET("api/user/login/fortress-url/{fortressId}")
    Call<PrepareFortressInfoDTO> getFortressUrlById(@Path("fortressId") String fortressId);

    /**
     * Get Fortress URL
     */

    @GET("api/user/login/fortress-url")
    Call<PrepareFortressInfoDTO> getFortressUrl();

    /**
     * Prepare Fortress Sign
     */

    @POST("api/requests/preparesign/fortress")
    Call<PrepareFortressInfoDTO> prepareFortress(@Body PrepareSignRequestBody body);

    /**
     * Prepare Fortress Sign (PUT)
     */

    @Deprecated
    @PUT("api/requests/preparesign/fortress")
    Call<PrepareFortressInfoDTO> prepareFortressSign(@Body PrepareFortressRequestBody body);

    /**
     * Sign Fortress
     */

    @POST("api/requests/sign/fortress")
    Call<ResponseBody> signFortress(@Body SignFortressRequestBody body);

    /**
     * Sign Fortress (PUT)
     */

    @Deprecated
    @PUT("api/requests/sign/fortress")
    Call<ResponseBody> signatureFortress(@Body SignatureFortressRequestBody body);

    /**
     * Download Last Signed Document
     */

    @GET("api/downloadlastsigneddocument/{idDocument}")
    Call<ResponseBody> downloadLastSignedDocument(@Path("idDocument") String idDocument);

    /**
     * Timezones
     */

    @GET("api/timezones")
    Call<List<TimezoneDTO>> getTimezones();

    /**
     * Get Count By User
     */

    @GET("api/requests/countByUser/{idUser}")
    Call<InboxUser> getCountByUser(@Path("idUser") long userId);


    /**
     * Digitalized enabled
     */

    @GET("api/digitalizedEnabled")
    Call<DigitalizedEnabledDTO> isDigitalizedEnabled();


    /**
     * Folder listing sent as a POST, so all criteria go in the FolderRequestDTO body. The
     * deprecated getFolderMessages instead puts the user and folder in the path and the paging
     * values in query parameters; there, a null pageSize or minimumId is left out of the URL
     * rather than sent.
     */
    @POST("api/requests")
    Call<List<MessageDTO>> getRequests(@Body FolderRequestDTO folderRequestDTO);

    /**
     * Detail lookup that takes its identifiers from a DetailRequestBody instead of the userId,
     * folderType and requestId path segments used by the deprecated getMessageDetail. Both decode
     * into the same MessageDetailDTO, as does the reply to sendComment.
     */
    @POST("api/requests/detail")
    Call<MessageDetailDTO> getRequestDetail(@Body DetailRequestBody detailRequestBody);

    /**
     * Download Signed Document
     */

    @Deprecated
    @GET("api/request/{requestId}/downloadSignedDocument")
    Call<ResponseBody> downloadSignedDocument(@Path("requestId") long requestId);

    /**
     * Takes no arguments, so the request carries nothing user-specific beyond what the client adds
     * to every call, such as the OAuth signature from the interceptor ServiceFactory installs.
     */
    @GET("api/config")
    Call<ConfigDTO> getConfig();


    /**
     * Languages
     */

    @GET("api/languages")
    Call<List<LanguageDTO>> getLanguages();

    /**
     * Login By NumberUserID
     */

    @GET("api/user/login/{numberUserId}")
    Call<UserInfo> loginByNumberUserId(@Path("numberUserId") String numberUserId);

    /**
     * Login By Fortress
     */

    @Deprecated
    @POST("api/user/login/fortress")
    Call<UserInfo> loginFortress(@Body LoginRequestBody body);

    /**
     * Login By Fortress ID
     */

    @GET("api/user/login/fortress/{code}")
    Call<UserInfo> loginFortressByCode(@Path("code") String code);
}
