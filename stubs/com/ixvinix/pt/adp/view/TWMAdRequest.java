// Stand-in for the TWM (ixvinix) ad SDK's TWMAdRequest, written for this project; no ads are served.
package com.ixvinix.pt.adp.view;

import java.util.Date;

public class TWMAdRequest {

    public enum Gender {
        FEMALE, MALE, UNKNOWN
    }

    public enum ErrorCode {
        NO_FILL
    }

    private Date birthday;
    private int age;
    private Gender gender;

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
