/*
 * Holds one page of an account listing as Gson reads it from JSON: the paging numbers rows, offset
 * and rows per page, plus the list of account entries, on top of whatever ParentResponse carries.
 * Fields are set reflectively and only read back through getters.
 */
package com.zalnenor.opendrive.network.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountListingResponse extends ParentResponse {

    private int rows;
    private int offset;
    @SerializedName("rows_per_page") private int rowsPerPage;
    /**
     * Read from the JSON key list, and stays null rather than empty when that key is absent.
     */
    @SerializedName("list") private List<AccountListItem> accounts;

    public int getRows() {
        return rows;
    }

    public int getOffset() {
        return offset;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public List<AccountListItem> getAccounts() {
        return accounts;
    }

    public class AccountListItem {
        private String name;
        private String firstname;
        private String type;
        private String type2;
        private String country;
        private String city;
        private String customer_id;
        private String account_manager;
        private String email;
        private String phone;

        public String getName() {
            return name;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getType() {
            return type;
        }

        public String getType2() {
            return type2;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public String getAccount_manager() {
            return account_manager;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }
}
