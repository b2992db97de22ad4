package com.zalnenor.opendrive.network.pojo.session;

/**
 * Forgot-password request built only through Builder. The username stays null if its builder
 * setter is never called.
 */
public class ForgotPasswordRequest {

    private String username;

    private ForgotPasswordRequest(Builder builder) {
        username = builder.username;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    public static final class Builder {
        private String username;

        private Builder() {}

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public ForgotPasswordRequest build() {
            return new ForgotPasswordRequest(this);
        }
    }
}
