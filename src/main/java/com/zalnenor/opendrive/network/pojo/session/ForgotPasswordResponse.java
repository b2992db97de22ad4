package com.zalnenor.opendrive.network.pojo.session;

/**
 * Success body of a forgot-password request. Declares no fields; only the HTTP status is used.
 */
public class ForgotPasswordResponse {
}
