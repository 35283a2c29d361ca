/*
 * Turns each server operation into one blocking static call that returns the parsed body or a
 * fallback, so callers never handle Retrofit's Response themselves. Every method follows the same
 * path: build the api, run execute() on the current thread, take body() on success, and on failure
 * read the error body once, either to log it or, in the login methods, to decode it with Gson into
 * an ErrorResponse copied into a UserInfo. No state is kept between calls; the only shared input
 * is what AppPreferences holds when a call starts.
 */
package com.talvivan.inbox.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.talvivan.inbox.network.dto.SignInfoDTO;
import com.talvivan.inbox.network.dto.SignatureInfoDTO;
import com.talvivan.inbox.network.dto.TimezoneDTO;
import com.talvivan.inbox.network.exception.ApiException;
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
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.network.model.InboxUser;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.utils.AppPreferences;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Static wrappers around the InboxApi calls. Each call builds its own InboxApi from the base URL
 * and filter URL stored in AppPreferences, and logs under the tag "InboxNetwork". Unless a method
 * says otherwise, the result is null in three cases: the factory returns no api, an IOException is
 * caught, or response.isSuccessful() is false. Callers must null-check every result.
 */
public class InboxApiClient {


    /**
     * userId goes out twice, once as a call argument and once inside the request body. Both copies
     * come from the same parameter, so they cannot differ.
     */
    @Deprecated
    public static ResponseBody reportSignatures(Context context, long userId, List<SignatureInfoDTO> signatures) {
        // Starts as null so every path that misses the success branch returns null without further
        // assignment.
        ResponseBody signResult = null;
        try {
            // The preferences are read at call time, so switching instance in AppPreferences
            // redirects the very next call; there is no cached client to reset.
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // execute() blocks the calling thread until the server answers or the transport
                // fails, so this method and every sibling must be called off the UI thread.
                Response<ResponseBody> response = api.signRequest(userId, new SignatureRequestBody(userId, signatures)).execute();
                // Only this branch fills the result. The other branch just logs the text from
                // response.errorBody().string() and returns null, so a caller cannot tell a server-side failure
                // from a transport error.
                if (response.isSuccessful()) {
                    // Returned unread; the caller owns this ResponseBody and must close it to
                    // release the connection.
                    signResult = response.body();
                } else {
                    // If reading the error text throws IOException, this log line is never
                    // written, because the concatenation fails first, and the catch below logs
                    // instead.
                    Log.e("InboxNetwork", "Error reporting the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            // The throwable goes in as the third argument so the stack trace reaches the log along
            // with the message.
            Log.e("InboxNetwork", "Error reporting the signature/s: " + e.getLocalizedMessage(), e);
        }
        return signResult;
    }

    /**
     * Any transport or server failure yields null, never an exception.
     */
    public static ResponseBody signFortress(Context context, long userId, List<Long> documentIds, Long idEntity, String authorizationCode) {
        ResponseBody signResult = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The constructor takes userId, idEntity, documentIds, authorizationCode, which is
                // not the order of this method's parameters. Keep the argument order when editing
                // the call.
                SignFortressRequestBody body = new SignFortressRequestBody(userId, idEntity, documentIds, authorizationCode);
                // signFortress takes only the body; unlike reportSignatures, no userId is sent
                // outside it.
                Response<ResponseBody> response = api.signFortress(body).execute();
                if (response.isSuccessful()) {
                    // body() can be null on a success with no content, e.g. a 204, so a null
                    // return does not always mean the call failed.
                    signResult = response.body();
                } else {
                    Log.e("InboxNetwork", "Error reporting the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error reporting the signature/s: " + e.getLocalizedMessage(), e);
        }
        return signResult;
    }

    @Deprecated
    public static List<MessageDTO> getMessages(Context context, long userId, String folder, Long pageSize, Long minimumId) {
        List<MessageDTO> messageDTOList = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // folder goes out as given, with no upper-casing, unlike getFolderMessages;
                // pageSize and minimumId are passed through even when null.
                Response<List<MessageDTO>> response = api.getFolderMessages(userId, folder, pageSize, minimumId).execute();
                if (response.isSuccessful()) {
                    messageDTOList = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving messages: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving messages: " + e.getLocalizedMessage(), e);
        }
        return messageDTOList;
    }

    /**
     * folderType must not be null. toUpperCase would throw a NullPointerException, and only
     * IOException is caught here, so it would reach the caller.
     */
    public static List<MessageDTO> getFolderMessages(Context context, long userId, Long idEntity, String folderType, Integer pageSize, Long minimumId) {
        List<MessageDTO> messageDTOList = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                FolderRequestDTO requestDTO = new FolderRequestDTO();
                requestDTO.setIdUser(userId);
                // The folder type is always upper-cased before sending, so "inbox" and "INBOX"
                // produce the same request.
                requestDTO.setFolderType(folderType.toUpperCase(Locale.ROOT));
                requestDTO.setPageSize(pageSize);
                requestDTO.setIdEntity(idEntity);
                // minimumId and pageSize are copied as given, including null, and idEntity
                // likewise.
                requestDTO.setMinimumId(minimumId);
                // getRequests sends only the DTO built above; nothing about the folder travels
                // outside the body.
                Response<List<MessageDTO>> response = api.getRequests(requestDTO).execute();
                if (response.isSuccessful()) {
                    messageDTOList = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving messages: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving messages: " + e.getLocalizedMessage(), e);
        }
        return messageDTOList;
    }

    public static List<TimezoneDTO> getTimezones(Context context) {
        List<TimezoneDTO> timezones = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // An empty list is a successful answer and stays distinct from the null returned
                // on failure; nothing here caches the result.
                Response<List<TimezoneDTO>> response = api.getTimezones().execute();
                if (response.isSuccessful()) {
                    timezones = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving the timezones: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving timezones: " + e.getLocalizedMessage(), e);
        }
        return timezones;
    }

    public static List<RejectReasonDTO> getRejectReasons(Context context) {
        List<RejectReasonDTO> reasons = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // Reasons are fetched fresh on every call, so two calls may return different lists
                // if the server changes them.
                Response<List<RejectReasonDTO>> response = api.getRejectReasons().execute();
                if (response.isSuccessful()) {
                    reasons = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving reject reasons: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving reject reasons: " + e.getLocalizedMessage(), e);
        }
        return reasons;
    }

    public static List<LanguageDTO> getLanguages(Context context) {
        List<LanguageDTO> languages = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // Like the other lookup lists, the server's list is returned as parsed, with no
                // sorting or filtering.
                Response<List<LanguageDTO>> response = api.getLanguages().execute();
                if (response.isSuccessful()) {
                    languages = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving the timezones: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving languages: " + e.getLocalizedMessage(), e);
        }
        return languages;
    }

    /**
     * The login type only picks the endpoint. The request body is the same either way.
     */
    public static List<PrepareSignatureInfoDTO> prepareSignatures(Context context, long userId, List<Long> messageIds, LoginType loginType, Long idEntity) {
        List<PrepareSignatureInfoDTO> messageDTOList = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // This three-argument constructor leaves out returnUrl, which prepareSign adds
                // through the four-argument form.
                PrepareSignRequestBody body = new PrepareSignRequestBody(userId, messageIds, idEntity);
                // Set to null only so the variable is definitely assigned; both branches below
                // overwrite it before it is read.
                Response<List<PrepareSignatureInfoDTO>> response = null;
                // Only PLATFORM_DIGITALIZED selects the digitalized call. Every other login type,
                // null included, falls through to prepareSignatures, because == on an enum
                // reference never throws.
                if (LoginType.PLATFORM_DIGITALIZED == loginType) {
                    response = api.prepareDigitalizedSign(body).execute();
                } else {
                    response = api.prepareSign(body).execute();
                }
                if (response.isSuccessful()) {
                    messageDTOList = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the signature/s: " + e.getLocalizedMessage(), e);
        }
        return messageDTOList;
    }

    /**
     * Unlike prepareSignatures, this sends the returnUrl in the body through the four-argument
     * PrepareSignRequestBody constructor. It returns one PrepareFortressInfoDTO, not a list.
     */
    public static PrepareFortressInfoDTO prepareSign(Context context, long userId, List<Long> messageIds, String returnUrl, Long idEntity) {
        PrepareFortressInfoDTO prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                PrepareSignRequestBody body = new PrepareSignRequestBody(userId, messageIds, returnUrl, idEntity);
                // The login type plays no part here; prepareFortress is always the endpoint,
                // whatever way the user signed in.
                Response<PrepareFortressInfoDTO> response = api.prepareFortress(body).execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the signature/s: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    /**
     * signInfos holds SignInfoDTO entries, not plain ids. The list goes into the body unchanged.
     */
    public static ResponseBody signPlatform(Context context, long userId, List<SignInfoDTO> signInfos, Long idEntity, LoginType loginType) {
        ResponseBody signResult = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The constructor takes userId, idEntity, signInfos, which is not the order of
                // this method's parameters; keep that order when editing the call.
                SignPlatformRequestBody body = new SignPlatformRequestBody(userId, idEntity, signInfos);
                Response<ResponseBody> response = null;
                // Same routing rule as prepareSignatures. PLATFORM_DIGITALIZED goes to
                // signDigitalizedPlatform, and anything else, including null, goes to
                // signPlatform.
                if (loginType == LoginType.PLATFORM_DIGITALIZED) {
                    response = api.signDigitalizedPlatform(body).execute();
                } else {
                    response = api.signPlatform(body).execute();
                }


                if (response.isSuccessful()) {
                    signResult = response.body();
                } else {
                    Log.e("InboxNetwork", "Error reporting the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error reporting the signature/s: " + e.getLocalizedMessage(), e);
        }
        return signResult;
    }

    /**
     * userId is passed only as a call argument. The body carries message, requestIds and
     * rejectReasonId.
     */
    public static ResponseBody rejectRequests(Context context, long userId, String message, List<Long> requestIds, long rejectReasonId) {
        ResponseBody rejectResult = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // rejectReasonId is a primitive long, so the body always carries a reason id and
                // it can never be null; message and requestIds are passed as given.
                RejectMessageRequestBody body = new RejectMessageRequestBody(message, requestIds, rejectReasonId);
                Response<ResponseBody> response = api.rejectRequest(userId, body).execute();
                if (response.isSuccessful()) {
                    rejectResult = response.body();
                } else {
                    Log.e("InboxNetwork", "Error rejecting the request/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error rejecting the request/s: " + e.getLocalizedMessage(), e);
        }
        return rejectResult;
    }

    /**
     * This takes no Context and reads nothing from AppPreferences. The host given by the caller is
     * the only address used, and the filter URL is passed as null.
     */
    public static List<InboxInstanceDTO> getInstances(String host) {
        List<InboxInstanceDTO> instances = null;
        try {
            // Because host is the only address used, this works before any instance has been
            // stored in AppPreferences.
            InboxApi api = ServiceFactory.create(host, null, InboxApi.class);
            if (api != null) {
                Response<List<InboxInstanceDTO>> response = api.getInstances().execute();
                if (response.isSuccessful()) {
                    instances = response.body();
                } else {
                    // The failure branch logs response.code() here, not the error body as the other
                    // methods do.
                    Log.e("InboxNetwork", "Error retrieving instances: " + response.code());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving instances: " + e.getLocalizedMessage(), e);
        }
        return instances;
    }

    public static ConfigDTO getConfig(Context context) {
        ConfigDTO config = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The bare "Error:" prefix is shared with getDigitalizedEnabled and getUser, so
                // only the text that follows tells these failures apart in the log.
                Response<ConfigDTO> response = api.getConfig().execute();
                if (response.isSuccessful()) {
                    config = response.body();
                } else {
                    Log.e("InboxNetwork", "Error: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error: " + e.getLocalizedMessage(), e);
        }
        return config;
    }

    public static DigitalizedEnabledDTO getDigitalizedEnabled(Context context) {
        DigitalizedEnabledDTO digitalizedEnabled = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The DTO is returned as parsed; this method does not interpret its contents.
                Response<DigitalizedEnabledDTO> response = api.isDigitalizedEnabled().execute();
                if (response.isSuccessful()) {
                    digitalizedEnabled = response.body();
                } else {
                    Log.e("InboxNetwork", "Error: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error: " + e.getLocalizedMessage(), e);
        }
        return digitalizedEnabled;
    }

    /**
     * This overload reads the fortress information with no user. The deprecated overload below
     * sends the Fortress user to getFortressUrlById instead.
     */
    public static PrepareFortressInfoDTO getFortressInfo(Context context) {
        PrepareFortressInfoDTO prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // getFortressUrl takes no argument, so every user gets the same request and the
                // server decides the answer.
                Response<PrepareFortressInfoDTO> response = api.getFortressUrl().execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the authentication: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the authentication: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    /**
     * userId is a boxed Long and is set as given, even when null. entityId is only set when it is
     * non-null.
     */
    public static MessageDetailDTO getMessageDetailRequest(Context context, Long userId, Long entityId, long id) {
        MessageDetailDTO messageDetail = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                DetailRequestBody requestBody = new DetailRequestBody();
                requestBody.setUserId(userId);
                // When entityId is null the setter is skipped, so the body keeps whatever default
                // DetailRequestBody holds.
                if (entityId != null) {
                    requestBody.setEntityId(entityId);
                }
                // The numeric id is sent as its decimal text, e.g. 42 becomes "42".
                requestBody.setRequestId("" + id);
                // getRequestDetail sends only the body; userId, entityId and the request id all
                // travel inside it.
                Response<MessageDetailDTO> response = api.getRequestDetail(requestBody).execute();
                if (response.isSuccessful()) {
                    messageDetail = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving the message detail" + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving the message detail: " + e.getLocalizedMessage(), e);
        }
        return messageDetail;
    }

    /**
     * The result is non-null even when registration fails. A non-null UserInfo is therefore not
     * proof of success. It is null only when no api is built or an IOException occurs.
     */
    public static UserInfo register(Context context, RegisterRequestBody registerRequestBody) {
        UserInfo registerResponse = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The caller builds the whole RegisterRequestBody; it is sent unchanged.
                Response<UserInfo> response = api.register(registerRequestBody).execute();
                if (response.isSuccessful()) {
                    registerResponse = response.body();
                } else {
                    // The failure text from response.errorBody().string() is read once and used for both the
                    // returned object and the log line.
                    String error = response.errorBody().string();
                    // Built only on the failure branch, so every field except the one set next
                    // keeps the UserInfo default.
                    registerResponse = new UserInfo();
                    // The failure text is stored in nextCursor of an otherwise empty UserInfo.
                    // Callers that need the error must read it from there.
                    registerResponse.setNextCursor(error);
                    Log.e("InboxNetwork", "Error registering the user: " + error);
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error registering the user: " + e.getLocalizedMessage(), e);
        }
        return registerResponse;
    }

    @Deprecated
    public static UserInfo loginFortress(Context context, String user, String password) {
        UserInfo userInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // createFortress builds the body from the plain user and password; nothing here
                // transforms them.
                Response<UserInfo> response = api.loginFortress(LoginRequestBody.createFortress(user, password)).execute();
                if (response.isSuccessful()) {
                    userInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error authenticating with fortress: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error authenticating with fortress: " + e.getLocalizedMessage(), e);
        }
        return userInfo;
    }

    public static UserInfo authenticateFortress(Context context, String oauthToken) {
        UserInfo userInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The token goes straight to loginFortressByCode; no request body object is built
                // for this call.
                Response<UserInfo> response = api.loginFortressByCode(oauthToken).execute();
                if (response.isSuccessful()) {
                    userInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error authenticating with fortress: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error authenticating with fortress: " + e.getLocalizedMessage(), e);
        }
        return userInfo;
    }

    /**
     * On the failure branch the error body is turned into a UserInfo carrying count, nextCursor
     * and lastCursor, so a non-null result can still be a failed login. The result stays null when
     * no api is built, when the error body parses to null, or when JsonSyntaxException or IOException is caught.
     */
    public static UserInfo login(Context context, String user, String password) {
        UserInfo loginInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // createLogin builds this body, a different factory from the createFortress used
                // by loginFortress.
                Response<UserInfo> response = api.login(LoginRequestBody.createLogin(user, password)).execute();
                if (response.isSuccessful()) {
                    loginInfo = response.body();
                } else {
                    // A local Gson per failure; no instance is shared between calls.
                    Gson g = new Gson();
                    // The error body is parsed with Gson.fromJson into ErrorResponse. A JsonSyntaxException thrown here is
                    // caught below together with IOException.
                    ErrorResponse errorLogin = g.fromJson(response.errorBody().string(), ErrorResponse.class);
                    // When parsing gives null, no UserInfo is built and the method returns null.
                    if (errorLogin != null) {
                        loginInfo = new UserInfo();
                        // Only these three fields are copied from ErrorResponse. Everything else
                        // in the returned UserInfo keeps its default.
                        loginInfo.setCount(errorLogin.getErrorCode());
                        loginInfo.setNextCursor(errorLogin.getErrorMessage());
                        loginInfo.setLastCursor(errorLogin.getNumberUserId());
                        // The status code is logged rather than the text because string() above
                        // already consumed the error body, which OkHttp lets you read only once.
                        // An empty error body makes Gson return null, so that case skips this line
                        // and the method returns null silently.
                        Log.e("InboxNetwork", "Error performing login: " + response.code());
                    }
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            // JsonSyntaxException is unchecked; without listing it here a malformed error body
            // would reach the caller instead of yielding null.
            Log.e("InboxNetwork", "Error performing login: " + e.getLocalizedMessage(), e);
        }
        return loginInfo;
    }

    /**
     * Same failure handling as login. The parsed error body becomes a UserInfo with count,
     * nextCursor and lastCursor, and the result is null only when no api is built, the parse gives
     * null, or JsonSyntaxException or IOException is caught.
     */
    public static UserInfo loginWithCertificate(Context context, String numberUserId) {
        UserInfo loginInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // numberUserId goes directly to loginByNumberUserId; no request body is built.
                Response<UserInfo> response = api.loginByNumberUserId(numberUserId).execute();
                if (response.isSuccessful()) {
                    loginInfo = response.body();
                } else {
                    Gson g = new Gson();
                    // Reading and parsing happen in one expression: string() consumes the body,
                    // then Gson maps it onto ErrorResponse.
                    ErrorResponse errorLogin = g.fromJson(response.errorBody().string(), ErrorResponse.class);
                    if (errorLogin != null) {
                        loginInfo = new UserInfo();
                        loginInfo.setCount(errorLogin.getErrorCode());
                        loginInfo.setNextCursor(errorLogin.getErrorMessage());
                        loginInfo.setLastCursor(errorLogin.getNumberUserId());
                        // Written only inside the non-null branch, so an error body that parses to
                        // null leaves no log line.
                        Log.e("InboxNetwork", "Error performing login with certificate: " + response.code());
                    }
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            Log.e("InboxNetwork", "Error performing login with certificate: " + e.getLocalizedMessage(), e);
        }
        return loginInfo;
    }

    @Deprecated
    public static PrepareFortressInfoDTO getFortressInfo(Context context, String fortressUser) {
        PrepareFortressInfoDTO prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // fortressUser is the only input sent, and it goes out as given.
                Response<PrepareFortressInfoDTO> response = api.getFortressUrlById(fortressUser).execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the authentication: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the authentication: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    public static InboxUser getUser(Context context, long userId) {
        InboxUser inboxUser = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // The InboxUser comes from getCountByUser for the given userId and is returned as
                // parsed.
                Response<InboxUser> response = api.getCountByUser(userId).execute();
                if (response.isSuccessful()) {
                    inboxUser = response.body();
                } else {
                    Log.e("InboxNetwork", "Error: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error: " + e.getLocalizedMessage(), e);
        }
        return inboxUser;
    }

    @Deprecated
    public static MessageDetailDTO getMessageDetail(Context context, long userId, String folderType, long requestId) {
        MessageDetailDTO messageDetail = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // folderType goes out as given, not upper-cased as in getFolderMessages, and
                // requestId as a number rather than the text that getMessageDetailRequest sends.
                Response<MessageDetailDTO> response = api.getMessageDetail(userId, folderType, requestId).execute();
                if (response.isSuccessful()) {
                    messageDetail = response.body();
                } else {
                    Log.e("InboxNetwork", "Error retrieving the message detail" + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error retrieving the message detail: " + e.getLocalizedMessage(), e);
        }
        return messageDetail;
    }

    /**
     * userId, folderType and requestId are sent both as call arguments and inside
     * SendCommentRequestBody. Both copies come from the same parameters.
     */
    public static MessageDetailDTO sendComment(Context context, long userId, String folderType, long requestId, String comment) {
        MessageDetailDTO messageDetail = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // comment is the one value placed only in the body; the other three are also sent
                // as call arguments.
                SendCommentRequestBody requestBody = new SendCommentRequestBody(userId, folderType, requestId, comment);
                Response<MessageDetailDTO> response = api.sendComment(userId, folderType, requestId, requestBody).execute();
                if (response.isSuccessful()) {
                    messageDetail = response.body();
                } else {
                    Log.e("InboxNetwork", "Error sending the comment: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error sending the comment: " + e.getLocalizedMessage(), e);
        }
        return messageDetail;
    }

    /**
     * @deprecated No hay que usarlo.
     */
    @Deprecated
    public static PrepareFortressInfoDTO prepareFortressInfo(Context context, long userId, List<Long> documentIds, String returnUrl) {
        PrepareFortressInfoDTO prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // Unlike prepareSign, this body has no idEntity and the endpoint is
                // prepareFortressSign.
                PrepareFortressRequestBody body = new PrepareFortressRequestBody(userId, documentIds, returnUrl);
                Response<PrepareFortressInfoDTO> response = api.prepareFortressSign(body).execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the signature/s: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    /**
     * userId is passed both as a call argument and inside ApprovalRequestBody.
     */
    public static ResponseBody approveMessage(Context context, long userId, List<Long> ids) {
        ResponseBody signResult = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                ApprovalRequestBody requestBody = new ApprovalRequestBody(userId, ids);
                // ids go in the body only; userId appears both outside and inside it.
                Response<ResponseBody> response = api.approveRequest(userId, requestBody).execute();
                if (response.isSuccessful()) {
                    signResult = response.body();
                } else {
                    Log.e("InboxNetwork", "Error approving the message: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            // Only the message is logged; the exception is not passed to Log.e, so no stack trace
            // is recorded, unlike the sibling methods.
            Log.e("InboxNetwork", "Error approving the message: " + e.getLocalizedMessage());
        }
        return signResult;
    }

    /**
     * This method does not return null on the failure branch. It throws ApiException built
     * from the parsed error body, which may itself be null if parsing gives null. Only when no api
     * is built, or when JsonSyntaxException or IOException is caught, is the result null.
     */
    @Deprecated
    public static List<PrepareSignatureInfoDTO> prepareSignaturesOrThrow(Context context, long userId, List<Long> ids) throws ApiException {
        List<PrepareSignatureInfoDTO> prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                PrepareSignatureRequestBody body = new PrepareSignatureRequestBody(userId, ids);
                // userId goes both as a call argument and inside PrepareSignatureRequestBody.
                Response<List<PrepareSignatureInfoDTO>> response = api.prepareSignature(userId, body).execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    // The error body is parsed with Gson.fromJson before the exception is thrown. A
                    // JsonSyntaxException raised while parsing is logged by the catch below instead.
                    Gson g = new Gson();
                    ErrorResponse errorFortress = g.fromJson(response.errorBody().string(), ErrorResponse.class);
                    throw new ApiException(errorFortress);

                }
            }
        } catch (JsonSyntaxException | IOException e) {
            // Reached for transport failures and malformed error bodies; in both cases prepareInfo
            // is still null when returned.
            Log.e("InboxNetwork", "Error preparing the signature/s: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    @Deprecated
    public static List<PrepareSignatureInfoDTO> prepareSignatureInfos(Context context, long userId, List<Long> ids) {
        List<PrepareSignatureInfoDTO> prepareInfo = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                PrepareSignatureRequestBody body = new PrepareSignatureRequestBody(userId, ids);
                // Same body as prepareSignaturesOrThrow but sent to prepareDigitalizedSignature,
                // and a failure returns null instead of throwing.
                Response<List<PrepareSignatureInfoDTO>> response = api.prepareDigitalizedSignature(userId, body).execute();
                if (response.isSuccessful()) {
                    prepareInfo = response.body();
                } else {
                    Log.e("InboxNetwork", "Error preparing the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error preparing the signature/s: " + e.getLocalizedMessage(), e);
        }
        return prepareInfo;
    }

    @Deprecated
    public static ResponseBody signatureFortress(Context context, long userId, List<Long> documentIds, String authorizationCode) {
        ResponseBody signResult = null;
        try {
            InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
            if (api != null) {
                // This body has no idEntity, unlike the SignFortressRequestBody that signFortress
                // sends.
                SignatureFortressRequestBody body = new SignatureFortressRequestBody(userId, documentIds, authorizationCode);
                Response<ResponseBody> response = api.signatureFortress(body).execute();
                if (response.isSuccessful()) {
                    signResult = response.body();
                } else {
                    Log.e("InboxNetwork", "Error reporting the signature/s: " + response.errorBody().string());
                }
            }
        } catch (IOException e) {
            Log.e("InboxNetwork", "Error reporting the signature/s: " + e.getLocalizedMessage(), e);
        }
        return signResult;
    }

    /**
     * Nothing here catches exceptions. An IOException from the call reaches the caller, and the
     * failure branch raises its own IOException carrying the text from response.errorBody().string(). Null is
     * returned only when no api is built.
     */
    public static InputStream downloadFortressDocument(Context context, String documentId) throws IOException {
        InputStream inputStream = null;
        InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
        if (api != null) {
            // documentId is a String here, while the deprecated downloadDocument takes a numeric
            // id and calls downloadSignedDocument.
            Response<ResponseBody> response = api.downloadLastSignedDocument(documentId).execute();
            if (response.isSuccessful()) {
                ResponseBody signResult = response.body();
                // The stream is handed to the caller as it is. Nothing in this method reads or
                // closes it.
                inputStream = signResult.byteStream();
            } else {
                // Reading the error text may itself throw IOException, which then reaches the
                // caller in place of this one.
                throw new IOException("Error downloading the document: " + response.errorBody().string());
            }
        }
        return inputStream;
    }

    /**
     * @deprecated No hay que usarlo.
     */
    @Deprecated
    public static InputStream downloadDocument(Context context, long id) throws IOException {
        InputStream inputStream = null;
        InboxApi api = ServiceFactory.create(AppPreferences.getBaseUrl(context), AppPreferences.getFilterUrl(context), InboxApi.class);
        if (api != null) {
            // The numeric id goes to downloadSignedDocument; otherwise the flow matches
            // downloadFortressDocument.
            Response<ResponseBody> response = api.downloadSignedDocument(id).execute();
            if (response.isSuccessful()) {
                ResponseBody signResult = response.body();
                // As in downloadFortressDocument, the caller owns this stream and must close it.
                inputStream = signResult.byteStream();
            } else {
                // The error text is read before the exception is built, so a read failure surfaces
                // as that IOException instead.
                throw new IOException("Error downloading the document: " + response.errorBody().string());
            }
        }
        return inputStream;
    }
}
