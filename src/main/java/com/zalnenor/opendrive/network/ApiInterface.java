/*
 * Declares the Retrofit contract for a cloud-drive REST API. Retrofit turns each abstract method
 * into one HTTP request under /api/v1 and returns an unstarted Call, which the caller runs with
 * execute() or enqueue(). Most endpoints identify the signed-in user by a session id. Depending on
 * the endpoint, that id goes in the path, the query string, a form field or a multipart part. The
 * upload endpoints work as a sequence: create_file returns a file id and a temp location, and the
 * open, chunk and close calls then carry those values.
 */
package com.zalnenor.opendrive.network;

import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.upload.CheckFileExistsByNameResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Package-private, so only code in this package can name it. Every path starts with a slash, so
 * under Retrofit's URL rules it resolves against the host root of the base URL and drops any path
 * segment the base URL has.
 */
interface ApiInterface {
    @FormUrlEncoded
    @POST("/api/v1/session/login.json")
    Call<LoginResponse> login(@Field("username") String username,
                              @Field("passwd") String passwd,
                              @Field("version") String version,
                              @Field("partner_id") String partner_id);

    /**
     * Second-factor step. Both ids go into the path, where Retrofit rejects a null value with an
     * exception. The Void type discards the response body, so only the status reaches the caller.
     */
    @GET("/api/v1/users/authylogin.json/{session_id}/{user_token}")
    Call<Void> authyLogin(@Path("session_id") String session_id,
                          @Path("user_token") String user_token);

    /**
     * Asks the server to send the second-factor token by text message for the given session.
     */
    @GET("/api/v1/users/authytokenviamessage.json/{session_id}")
    Call<AuthySmsResponse> authyTokenViaSms(@Path("session_id") String session_id);

    /**
     * GET with the session in the path; the account details come back parsed into
     * GetAccountInfoResponse.
     */
    @GET("/api/v1/users/info.json/{session_id}")
    Call<GetAccountInfoResponse> getAccountInfo(@Path("session_id") String session_id);


    /**
     * Account creation sends twelve form fields, and null ones are omitted from the body, so a
     * caller fills only those the server requires. Here session_id and created_by_id are form
     * fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST("/api/v1/users.json")
    Call<SignupResponse> signup(@Field("username") String username,
                                @Field("passwd") String passwd,
                                @Field("verify_passwd") String verify_passwd,
                                @Field("email") String email,
                                @Field("first_name") String first_name,
                                @Field("last_name") String last_name,
                                @Field("reg_ip") String reg_ip,
                                @Field("company_name") String company_name,
                                @Field("phone") String phone,
                                @Field("lang") String lang,
                                @Field("session_id") String session_id,
                                @Field("created_by_id") String created_by_id);


    @GET("/api/v1/folder/list.json/{session_id}/{folder_id}")
    Call<FolderListingResponse> getFolderListing(@Path("session_id") String session_id,
                                                 @Path("folder_id") String folder_id,
                                                 @Query("search_query") String search_query,
                                                 @Query("last_request_time") String last_request_time,
                                                 @Query("sharing_id") String sharing_id,
                                                 @Query("encryption_supported") String encryption_supported,
                                                 @Query("only_subfolders") String only_subfolders,
                                                 @Query("with_breadcrumbs") String with_breadcrumbs,
                                                 @Query("offset") String offset);

    @POST("/api/v1/folder/trash.json")
    Call<TrashFolderResponse> trashFolder(@Query("session_id") String session_id,
                                          @Query("folder_id") String folder_id,
                                          @Query("sharing_id") String sharing_id);

    /**
     * Returns the raw thumbnail bytes as a ResponseBody, which the caller must read and close. The
     * file id goes in the path and the session in the query.
     */
    @GET("/api/v1/file/thumb.json/{file_id}")
    Call<ResponseBody> getThumbnail(@Path("file_id") String file_id,
                                    @Query("session_id") String session_id);

    /**
     * Multipart POST carrying one chunk. The five RequestBody parts take their names from their
     * annotations. file_data has no name in its annotation because a MultipartBody.Part already
     * carries its own name, file name and content type. chunk_offset and chunk_size are sent as
     * text bodies.
     */
    @Multipart
    @POST("/api/v1/upload/upload_file_chunk.json")
    Call<UploadFileChunkResponse> uploadFileChunk(@Part("session_id") RequestBody session_id,
                                                  @Part("file_id") RequestBody file_id,
                                                  @Part("temp_location") RequestBody temp_location,
                                                  @Part("chunk_offset") RequestBody chunk_offset,
                                                  @Part("chunk_size") RequestBody chunk_size,
                                                  @Part MultipartBody.Part file_data);


    /**
     * Final upload step. It reports the total file_size and the temp_location returned by file
     * creation; hash, time, compression and sharing values may be null and are then left out of
     * the URL.
     */
    @POST("/api/v1/upload/close_file_upload.json")
    Call<CloseFileUploadResponse> closeFileUpload(@Query("session_id") String session_id,
                                                  @Query("file_id") String file_id,
                                                  @Query("file_size") String file_size,
                                                  @Query("temp_location") String temp_location,
                                                  @Query("file_time") String file_time,
                                                  @Query("access_folder_id") String access_folder_id,
                                                  @Query("file_compressed") String file_compressed,
                                                  @Query("file_hash") String file_hash,
                                                  @Query("sharing_id") String sharing_id);

    @FormUrlEncoded
    @POST("/api/v1/upload/checkfileexistsbyname.json/{folder_id}")
    Call<CheckFileExistsByNameResponse> checkFileExistsByName(@Path("folder_id") String folder_id,
                                                              @Query("session_id") String session_id,
                                                              @Field("name[]") ArrayList<String> name);

    /**
     * Creates a folder under folder_sub_parent. The public-access flags are sent as strings in the
     * query.
     */
    @POST("/api/v1/folder.json")
    Call<CreateFolderResponse> createFolder(@Query("session_id") String session_id,
                                            @Query("folder_name") String folder_name,
                                            @Query("folder_sub_parent") String folder_sub_parent,
                                            @Query("folder_is_public") String folder_is_public,
                                            @Query("folder_public_upl") String folder_public_upl,
                                            @Query("folder_public_display") String folder_public_display,
                                            @Query("folder_public_dnl") String folder_public_dnl,
                                            @Query("folder_description") String folder_description,
                                            @Query("sharing_id") String sharing_id);

    /**
     * First upload step. It registers the file name, size and target folder, and the response
     * carries the file id and temp location that the later upload calls need. open_if_exists is
     * passed through as text.
     */
    @POST("/api/v1/upload/create_file.json")
    Call<CreateFileResponse> createFile(@Query("session_id") String session_id,
                                        @Query("folder_id") String folder_id,
                                        @Query("file_name") String file_name,
                                        @Query("file_description") String file_description,
                                        @Query("access_folder_id") String access_folder_id,
                                        @Query("file_size") String file_size,
                                        @Query("file_hash") String file_hash,
                                        @Query("sharing_id") String sharing_id,
                                        @Query("open_if_exists") String open_if_exists);

    /**
     * Prepares an existing file id for writing with the expected file_size; unlike the chunk and
     * close calls, it takes no temp location.
     */
    @POST("/api/v1/upload/open_file_upload.json")
    Call<OpenFileUploadResponse> openFileUpload(@Query("session_id") String session_id,
                                                @Query("file_id") String file_id,
                                                @Query("file_size") String file_size,
                                                @Query("access_folder_id") String access_folder_id,
                                                @Query("file_hash") String file_hash,
                                                @Query("sharing_id") String sharing_id);

    @GET("/api/v1/download/file.json/{file_id}")
    @Streaming
    Call<ResponseBody> download(@Path("file_id") String file_id);

    /**
     * Same endpoint as download, but with the full set of query options. inline is a Boolean
     * rendered as true or false, and every null argument is dropped from the URL.
     */
    @GET("/api/v1/download/file.json/{file_id}")
    @Streaming
    Call<ResponseBody> downloadFile(@Path("file_id") String file_id,
                                    @Query("session_id") String session_id,
                                    @Query("offset") String offset,
                                    @Query("inline") Boolean inline,
                                    @Query("sharing_id") String sharing_id,
                                    @Query("test") String test,
                                    @Query("backup") String backup,
                                    @Query("app") String app,
                                    @Query("temp_auth") String temp_auth,
                                    @Query("preview") String preview);

    /**
     * Form POST carrying only the user name.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/forgotpassword.json")
    Call<ForgotPasswordResponse> forgotPassword(@Field("username") String username);

    /**
     * Ends the session and returns the raw ResponseBody unparsed.
     */
    @POST("/api/v1/session/logout.json")
    Call<ResponseBody> logout(@Query("session_id") String session_id);

    /**
     * Moves a file to trash; access_folder_id and sharing_id may be null and are then omitted.
     */
    @POST("/api/v1/file/trash.json")
    Call<TrashFileResponse> trashFile(@Query("session_id") String session_id,
                                      @Query("file_id") String file_id,
                                      @Query("access_folder_id") String access_folder_id,
                                      @Query("sharing_id") String sharing_id);

    /**
     * The Java parameter file_name is sent under the query key new_file_name, so the argument
     * order is session, new name, file id.
     */
    @POST("/api/v1/file/rename.json")
    Call<FileRenameResponse> renameFile(@Query("session_id") String session_id,
                                        @Query("new_file_name") String file_name,
                                        @Query("file_id") String file_id,
                                        @Query("access_folder_id") String access_folder_id,
                                        @Query("sharing_id") String sharing_id);

    /**
     * Sends the new name under folder_name; it comes before folder_id in the argument list.
     */
    @POST("/api/v1/folder/rename.json")
    Call<FolderRenameResponse> renameFolder(@Query("session_id") String session_id,
                                            @Query("folder_name") String folder_name,
                                            @Query("folder_id") String folder_id,
                                            @Query("sharing_id") String sharing_id);

}
