/*
 * Maps the app's request objects onto calls of the Retrofit interfaces returned by NetworkCore,
 * with one static method per server action. Most methods unpack a request object into positional
 * arguments and return an unexecuted Call, leaving execute or enqueue to the caller.
 * checkFileExistsByName, download, getThumbnail and logout instead enqueue at once with the
 * callback passed in. getThumbnail and logout also take the session id from the stored login
 * response rather than from a request. downloadFile alone goes through getDownloadAdapter.
 */
package com.zalnenor.opendrive.network;

import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileRequest;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.network.pojo.session.AuthyLoginRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordRequest;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameRequest;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileRequest;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkRequest;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoRequest;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupRequest;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;
import com.zalnenor.opendrive.util.App;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class ProxyService {

    ///////////////////////////////////////// LOGIN/LOGOUT /////////////////////////////////////////
    public static Call<LoginResponse> login(LoginRequest loginRequest) {
        // Argument order must match the adapter's login method parameter by parameter, since all
        // values are passed positionally; nothing is sent until the returned Call runs.
        return NetworkCore.getAdapter().login(
                loginRequest.getUsername(),
                loginRequest.getPassword(),
                loginRequest.getVersion(),
                loginRequest.getPartnerId());
    }

    public static Call<ForgotPasswordResponse> forgotPassword(ForgotPasswordRequest forgotPasswordRequest) {
        // Only the username goes to the server; the returned Call still has to be executed or
        // enqueued.
        return NetworkCore.getAdapter().forgotPassword(
                forgotPasswordRequest.getUsername());
    }

    public static Call<SignupResponse> signup(SignupRequest signupRequest) {
        // Twelve values go across positionally, so this order is bound to the adapter's parameter
        // list.
        return NetworkCore.getAdapter().signup(
                signupRequest.getUsername(),
                signupRequest.getPasswd(),
                signupRequest.getVerify_passwd(),
                signupRequest.getEmail(),
                signupRequest.getFirst_name(),
                signupRequest.getLast_name(),
                signupRequest.getReg_ip(),
                signupRequest.getCompany_name(),
                signupRequest.getPhone(),
                signupRequest.getLang(),
                signupRequest.getSession_id(),
                signupRequest.getCreated_by_id());
    }

    ///////////////////////////////////////// 2 FACTOR AUTHENTICATION /////////////////////////////////////////
    public static Call<Void> authyLogin(AuthyLoginRequest authyLoginRequest) {
        // The response type is Void, so callers learn success or failure only from the response
        // status, not from a body.
        return NetworkCore.getAdapter().authyLogin(authyLoginRequest.getSessionId(), authyLoginRequest.getAuthCode());
    }

    public static Call<AuthySmsResponse> authyTokenViaSms(String sessionId) {
        // Takes the session id directly instead of a request object.
        return NetworkCore.getAdapter().authyTokenViaSms(sessionId);
    }


    ///////////////////////////////////////// FOLDER /////////////////////////////////////////
    public static Call<FolderListingResponse> getFolderListing(FolderListingRequest request) {
        // The offset is the only value converted here, for example an offset of 50 is sent as the
        // string 50; the rest pass through as the request holds them.
        return NetworkCore.getAdapter().getFolderListing(
                request.getSessionId(),
                request.getFolderId(),
                request.getSearchQuery(),
                request.getLastRequestTime(),
                request.getSharingId(),
                request.getEncryptionSupported(),
                request.getOnlySubfolders(),
                request.getWithBreadcrumbs(),
                String.valueOf(request.getOffset()));
    }

    public static Call<FolderRenameResponse> renameFolder(FolderRenameRequest folderRenameRequest) {
        // The folder name comes before the folder id in this call, unlike trashFolder, which puts
        // the id right after the session.
        return NetworkCore.getAdapter().renameFolder(
                folderRenameRequest.getSessionId(),
                folderRenameRequest.getFolderName(),
                folderRenameRequest.getFolderId(),
                folderRenameRequest.getSharingId());
    }

    public static Call<CreateFolderResponse> createFolder(CreateFolderRequest request) {
        // Nine request values, from session id to sharing id, are passed in the adapter's order.
        return NetworkCore.getAdapter().createFolder(
                request.getSessionId(),
                request.getFolderName(),
                request.getFolderSubParent(),
                request.getFolderIsPublic(),
                request.getFolderPublicUpl(),
                request.getFolderPublicDisplay(),
                request.getFolderPublicDnl(),
                request.getFolderDescription(),
                request.getSharingId());
    }

    public static Call<TrashFolderResponse> trashFolder(TrashFolderRequest request) {
        // Only ids are sent, so the folder is chosen by id alone.
        return NetworkCore.getAdapter().trashFolder(
                request.getSessionId(),
                request.getFolderId(),
                request.getSharingId());
    }

    public static Call<CloseFileUploadResponse> closeFileUpload(CloseFileUploadRequest request) {
        // Closes a file upload despite sitting under the folder heading; it sends the file's size,
        // temp location, time, compression flag and hash together with the ids.
        return NetworkCore.getAdapter().closeFileUpload(
                request.getSessionId(),
                request.getFileId(),
                request.getFileSize(),
                request.getTempLocation(),
                request.getFileTime(),
                request.getAccessFolderId(),
                request.getFileCompressed(),
                request.getFileHash(),
                request.getSharingId());
    }

    ///////////////////////////////////////// FILE /////////////////////////////////////////

    public static Call<FileRenameResponse> renameFile(FileRenameRequest fileRenameRequest) {
        // As with the folder rename, the new name precedes the id, followed by the access folder
        // and sharing ids.
        return NetworkCore.getAdapter().renameFile(
                fileRenameRequest.getSessionId(),
                fileRenameRequest.getNewFileName(),
                fileRenameRequest.getFileId(),
                fileRenameRequest.getAccessFolderId(),
                fileRenameRequest.getSharingId());
    }

    public static Call<CreateFileResponse> createFile(CreateFileRequest createFileRequest) {
        // openIfExists is passed last, after the sharing id, matching the adapter's order.
        return NetworkCore.getAdapter().createFile(
                createFileRequest.getSessionId(),
                createFileRequest.getFolderId(),
                createFileRequest.getFileName(),
                createFileRequest.getFileDescription(),
                createFileRequest.getAccessFolderId(),
                createFileRequest.getFileSize(),
                createFileRequest.getFileHash(),
                createFileRequest.getSharingId(),
                createFileRequest.getOpenIfExists());
    }

    public static void checkFileExistsByName(CheckFileExistsByNameRequest request,
                                             Callback<CheckFileExistsByNameResponse> callback) {
        // Unlike most methods here, the folder id precedes the session id, and the call is
        // enqueued at once with the given callback, so no Call is returned.
        NetworkCore.getAdapter().checkFileExistsByName(
                request.getFolderId(),
                request.getSessionId(),
                request.getFileNames()
        ).enqueue(callback);
    }

    ///////////////////////////////////////// FILE UPLOAD /////////////////////////////////////////
    public static Call<OpenFileUploadResponse> openFileUpload(OpenFileUploadRequest request) {
        // Returns an unexecuted Call built from six request values, from session id to sharing id.
        return NetworkCore.getAdapter().openFileUpload(
                request.getSessionId(),
                request.getFileId(),
                request.getFileSize(),
                request.getAccessFolderId(),
                request.getFileHash(),
                request.getSharingId());
    }

    public static Call<UploadFileChunkResponse> uploadFileChunk(UploadFileChunkRequest request) {
        // Each chunk needs its own call: the offset, size and part describe one piece of the file.
        return NetworkCore.getAdapter().uploadFileChunk(
                request.getSessionId(),
                request.getFileId(),
                request.getTempLocation(),
                request.getChunkOffset(),
                request.getChunkSize(),
                request.getPart());
    }

    ///////////////////////////////////////// FILE DOWNLOAD /////////////////////////////////////////
    public static Call<ResponseBody> downloadFile(DownloadFileRequest request) {
        // Uses the download adapter instead of the general one, and passes the file id ahead of
        // the session id.
        return NetworkCore.getDownloadAdapter().downloadFile(
                request.getFileId(),
                request.getSessionId(),
                request.getOffset(),
                request.getInline(),
                request.getSharingId(),
                request.getTest(),
                request.getBackup(),
                request.getApp(),
                request.getTempAuth(),
                request.getPreview());
    }

    public static void download(String path, Callback<ResponseBody> responseBodyCallback) {
        // Fetches an arbitrary path through the general adapter and enqueues at once; the caller's
        // callback receives the raw body.
        NetworkCore.getAdapter().download(path).enqueue(responseBodyCallback);
    }

    public static Call<GetAccountInfoResponse> getAccountInfo(GetAccountInfoRequest request) {
        // Needs only the session id from the request.
        return NetworkCore.getAdapter().getAccountInfo(request.getSessionId());
    }

    public static Call<TrashFileResponse> trashFile(TrashFileRequest request) {
        // A file is trashed by its own id together with the id of the folder it is accessed
        // through and the sharing id.
        return NetworkCore.getAdapter().trashFile(
                request.getSessionId(),
                request.getFileId(),
                request.getAccessFolderId(),
                request.getSharingId());

    }

    public static void getThumbnail(String path, Callback<ResponseBody> responseBodyCallback) {
        // Reads the session id from the stored login response, so this needs a completed login;
        // the thumbnail call is enqueued at once.
        String sessionId = App.get().entryData().getLoginResponse().getSessionID();
        NetworkCore.getAdapter().getThumbnail(path, sessionId).enqueue(responseBodyCallback);
    }

    public static void logout(Callback<ResponseBody> responseBodyCallback) {
        // Also takes the session id from the stored login response; LogoutManager calls this after
        // clearing the caches and clears the stored data in its callback.
        String sessionId = App.get().entryData().getLoginResponse().getSessionID();
        NetworkCore.getAdapter().logout(sessionId).enqueue(responseBodyCallback);
    }

}
