/*
 * Holds a session id and an authentication code for a login step, set through a chained Builder
 * and read through getters. Neither value is checked, and one that is never set stays null.
 */
package com.zalnenor.opendrive.network.pojo.session;

public class AuthyLoginRequest {

    private String sessionId;
    private String authCode;

    private AuthyLoginRequest(Builder builder) {
        sessionId = builder.sessionId;
        authCode = builder.authCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public static final class Builder {
        private String sessionId;
        private String authCode;

        private Builder() {}

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withAuthCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public AuthyLoginRequest build() {
            return new AuthyLoginRequest(this);
        }
    }
}
