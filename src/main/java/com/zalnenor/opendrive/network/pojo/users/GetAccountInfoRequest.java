/*
 * Immutable carrier of the session id and access email for an account-info call; values go in only
 * through the builder chain, as in newBuilder().withSessionId(s).withAccessEmail(e).build().
 */
package com.zalnenor.opendrive.network.pojo.users;

/**
 * Account-info request built only through Builder. Either field stays null if its builder setter
 * is never called.
 */
public class GetAccountInfoRequest {

    private String sessionId;
    private String accessEmail;

    private GetAccountInfoRequest(Builder builder) {
        sessionId = builder.sessionId;
        accessEmail = builder.accessEmail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessEmail() {
        return accessEmail;
    }

    /**
     * Each setter overwrites its field and returns this builder; build copies the current values,
     * so changing the builder afterwards leaves requests already built unchanged.
     */
    public static final class Builder {
        private String sessionId;
        private String accessEmail;

        private Builder() {}

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withAccessEmail(String accessEmail) {
            this.accessEmail = accessEmail;
            return this;
        }

        public GetAccountInfoRequest build() {
            return new GetAccountInfoRequest(this);
        }
    }
}
