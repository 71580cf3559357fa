package ixvivex.com.kimsdk.external.personnel;

/**
 * The logged-in user of the test screens: a User plus its login token.
 */
public class UserMe extends User {

    private String token;

    public UserMe(String imUserNo, long imUserId, String nickname, String avatarUrl, String token, String md5Info) {
        super(imUserId, imUserNo, nickname, avatarUrl, md5Info);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
