/*
 * Immutable sign-up form: callers chain the Builder's with-methods and call build, which copies
 * eleven values into a new request, and the getters read them back unchanged. Nothing here checks
 * values, formats or required fields, so an unset field simply reads as null.
 */
package com.zalnenor.opendrive.network.pojo.users;

/**
 * Sign-up request built only through Builder. Field names follow the server's form fields. Any
 * value not set stays null; phone has no builder setter, so it is always null.
 */
public class SignupRequest {

    private String username;
    private String passwd;
    /**
     * Kept exactly as given; no code here compares it with passwd.
     */
    private String verify_passwd;
    private String email;
    private String first_name;
    private String last_name;
    private String reg_ip;
    private String company_name;
    /**
     * Never assigned: the constructor skips it and the Builder has no phone field, so getPhone
     * returns null for every request.
     */
    private String phone;
    private String lang;
    private String session_id;
    private String created_by_id;

    /**
     * Copies each builder field by plain assignment; a new field must be added to the builder,
     * here and as a getter, or it stays null.
     */
    private SignupRequest(Builder builder) {
        username = builder.username;
        passwd = builder.passwd;
        verify_passwd = builder.verify_passwd;
        email = builder.email;
        first_name = builder.first_name;
        last_name = builder.last_name;
        reg_ip = builder.reg_ip;
        company_name = builder.company_name;
        lang = builder.lang;
        session_id = builder.session_id;
        created_by_id = builder.created_by_id;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getVerify_passwd() {
        return verify_passwd;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getReg_ip() {
        return reg_ip;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLang() {
        return lang;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getCreated_by_id() {
        return created_by_id;
    }

    /**
     * Mirrors the request's fields except phone. Each with-method returns the same builder, and a
     * repeated call keeps only the last value, so withLang("en").withLang("de") builds with lang
     * "de".
     */
    public static final class Builder {
        private String username;
        private String passwd;
        private String verify_passwd;
        private String email;
        private String first_name;
        private String last_name;
        private String reg_ip;
        private String company_name;
        private String lang;
        private String session_id;
        private String created_by_id;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {}

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPasswd(String passwd) {
            this.passwd = passwd;
            return this;
        }

        public Builder withVerify_passwd(String verify_passwd) {
            this.verify_passwd = verify_passwd;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withFirst_name(String first_name) {
            this.first_name = first_name;
            return this;
        }

        public Builder withLast_name(String last_name) {
            this.last_name = last_name;
            return this;
        }

        public Builder withReg_ip(String reg_ip) {
            this.reg_ip = reg_ip;
            return this;
        }

        public Builder withCompany_name(String company_name) {
            this.company_name = company_name;
            return this;
        }

        public Builder withLang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder withSession_id(String session_id) {
            this.session_id = session_id;
            return this;
        }

        public Builder withCreated_by_id(String created_by_id) {
            this.created_by_id = created_by_id;
            return this;
        }

        /**
         * Can be called more than once; each call yields a new request from the builder's current
         * values, so one builder can produce variants.
         */
        public SignupRequest build() {
            return new SignupRequest(this);
        }
    }
}
