/*
 * Maps a profile record for Firebase: the empty constructor lets a snapshot be read into it, and
 * the getters give the stored keys. Done is the only field with a setter, so it is the one value
 * changed after creation.
 */
package com.renlara.mathquiz.database;

/**
 * A user's profile under EarningQuiz/ProfileData/<userId>; done once the refer step is over.
 */
public class ProfileData {
    String userId;
    String referId;
    String country;
    boolean done;

    public ProfileData() {
    }

    public ProfileData(String userId, String referId, String country, boolean done) {
        this.userId = userId;
        this.referId = referId;
        this.country = country;
        this.done = done;
    }

    public String getUserId() {
        return userId;
    }

    public String getReferId() {
        return referId;
    }

    public String getCountry() {
        return country;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
