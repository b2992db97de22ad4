package com.zalnenor.opendrive.network.pojo.session;

/**
 * Login request built only through Builder. The email is stored as the username. Version and
 * partner id have no builder setter, so they stay null and those form fields are left out of the
 * request.
 */
public class LoginRequest {

    private String username;
    private String password;
    private String version;
    private String partnerId;

    private LoginRequest(Builder builder) {
        username = builder.username;
        password = builder.password;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public static final class Builder {
        private String username;
        private String password;

        private Builder() {}

        public Builder withEmail(String email) {
            this.username = email;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public LoginRequest build() {
            return new LoginRequest(this);
        }
    }
}
